package com.solrevia.prez.data;

import com.solrevia.prez.bean.Score;

import java.util.ArrayList;

public class ScoreUtils {
	
	/**
	 * Sets each score's share of the summed total, e.g. scores 3 and 1 give 75 and 25. An empty
	 * list sets nothing, and a zero total gives every score 0.
	 */
	public static void computePercent(ArrayList<Score> scores) {
		
		int sumTotal = 0;
		
		for (int i = 0; i < scores.size(); i++) {
			sumTotal +=  scores.get(i).getScore();
		}
		
		for (int i = 0; i < scores.size(); i++) {
			scores.get(i).setPercent(sumTotal == 0 ? 0 : ((float)scores.get(i).getScore() / (float)sumTotal) * 100);
		}
		
	}
	
}
