/*
 * Counts down whole seconds against Assets.elapsedTime (divided by 1000) from the moment start()
 * is called; it reports 0 before start and never goes below 0.
 */
package com.evrofen.sushifever;

public class CountdownTimer {

	private long startTime;
	private int seconds;
	private boolean running;
	
	public CountdownTimer(int seconds)
	{
		this.seconds = seconds;
		this.startTime = 0;
		this.running = false;
	}
	
	public int remainingSeconds()
	{
		int output = 0;
		if (running)
		{
			output = seconds - (int) ((Assets.elapsedTime - startTime) / 1000);
			if (output < 0) output = 0;
		}
		return output;
	}
	
	public void start()
	{
		this.startTime = Assets.elapsedTime;
		running = true;
	}
	
}
