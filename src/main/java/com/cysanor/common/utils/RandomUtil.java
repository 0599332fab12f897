package com.cysanor.common.utils;

import java.util.List;
import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * Picks an index at random, each with the weight given (weights need not add up to 1);
     * -1 for an empty list.
     */
    public static int randomIndex(List<Double> probabilities) {
        double sum = 0;
        for (Double p : probabilities) {
            sum += p;
        }
        // Example: weights 1 and 3 give sum 4; r below 1 picks 0, otherwise 1.
        double r = RANDOM.nextDouble() * sum;
        for (int i = 0; i < probabilities.size(); i++) {
            r -= probabilities.get(i);
            if (r < 0) {
                return i;
            }
        }
        // Reached for an empty list (giving -1), when every weight is 0, or through rounding.
        return probabilities.size() - 1;
    }
}
