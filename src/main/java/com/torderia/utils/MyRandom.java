/*
 * Static helpers that draw bounded random integers. Each draw uses a fresh Random seeded from
 * another Random's nextLong.
 */
package com.torderia.utils;

import java.util.Random;

public class MyRandom {
	
	/*随机数落在1至max内闭区间[1,max]*/
	public static int getNumber(int max){

		int n;
		//每次取一个新的随机数种子
		long seed = new Random().nextLong();
		
		Random random = new Random(seed);
		// nextInt(max+1) yields 0..max. Each zero triggers a reseed and a new draw, so results
		// fall in 1..max. max must be at least 1.
		n = random.nextInt(max+1);
		
		//检验数据是否为0
		while (n == 0) {
			seed += 10518;
			random.setSeed(seed);
			n = random.nextInt(max+1);
		}
		
		return n;
		
	}
	
	/*随机数落在min至max内闭区间[min,max]*/
	public static int getNumberBetween(int min,int max) {
		int n;
		//每次取一个新的随机数种子
		long seed = new Random().nextLong();
		
		Random random = new Random(seed);
		// nextInt(max+1-min) yields 0..max-min, and adding min shifts that to min..max. For
		// example, min 3 and max 5 gives 3, 4 or 5. max must be at least min.
		n = random.nextInt(max+1-min);
		
		return min+n;
	}
	
	
	
	public static void main(String[] args) {
		int n = 0;
		for (int i = 0; i < 100; i++) {
			n = getNumber(1);
			System.out.println(n);
		}
	}

}
