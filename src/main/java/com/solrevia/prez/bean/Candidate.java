/*
 * Holds one candidate's id, names, party, description, slug and two link fields, and moves them
 * across Android parcels. writeToParcel packs all eight strings into one string array in a fixed
 * order. CREATOR.createFromParcel reads that array back and assigns each field by its index, so
 * the order must be the same in both places.
 */
package com.solrevia.prez.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Candidate implements Parcelable {
	private String id;
	private String firstName;
	private String lastName;
	private String politicalParty;
	private String description;
	private String slug;
	private String twitter;
	private String wikipedia;

	public Candidate() {
	}

	public Candidate(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPoliticalParty() {
		return politicalParty;
	}

	public void setPoliticalParty(String politicalParty) {
		this.politicalParty = politicalParty;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getWikipedia() {
		return wikipedia;
	}

	public void setWikipedia(String wikipedia) {
		this.wikipedia = wikipedia;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The array order is the index map that createFromParcel reads, from id at 0 to wikipedia
		// at 7. A new field must be appended here and read at the new index there, or every later
		// field moves by one.
		dest.writeStringArray(new String[] {id, firstName, lastName, politicalParty, description, slug, twitter, wikipedia});
	}

	public static final Parcelable.Creator<Candidate> CREATOR = new Parcelable.Creator<Candidate>() {
		public Candidate createFromParcel(Parcel in) {
			String[] fields = in.createStringArray();
			// The id goes in through the constructor and the other fields through setters. The
			// array must hold at least eight entries, or the indexing below throws.
			Candidate candidate = new Candidate(fields[0]);
			candidate.setFirstName(fields[1]);
			candidate.setLastName(fields[2]);
			candidate.setPoliticalParty(fields[3]);
			candidate.setDescription(fields[4]);
			candidate.setSlug(fields[5]);
			candidate.setTwitter(fields[6]);
			candidate.setWikipedia(fields[7]);
			return candidate;
		}

		public Candidate[] newArray(int size) {
			return new Candidate[size];
		}
	};
}
