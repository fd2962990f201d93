/*
 * Returns n distinct ints from 0 to top-1 by shuffling the whole range and taking the first n; n
 * must not exceed top, otherwise list.get throws.
 */
package com.example.roman.ricochetrobots.Logic;

import java.util.ArrayList;
import java.util.Collections;

public class RandomUtils {
    public static int[] distinct_random_ints(int top, int n) {
        int[] result = new int[n];

        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < top; i++) {
            list.add(i);
        }
        Collections.shuffle(list);

        for (int i = 0; i < n; i++) {
            result[i] = list.get(i);
        }
        return  result;
    }
}
