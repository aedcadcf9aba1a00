/*
 * Draws an optional plate and then a sushi sprite, both centred on one point and scaled by the
 * same factor. Before drawing, the sushi position gets a per-id offset that is multiplied by the
 * scale. Both images go through the shared centring helper. The plate is drawn first, so the sushi
 * lands on top of it within the same batch.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class EffectRenderer {

	/**
	 * Shifts the region back by half its size so that (x, y) becomes its centre. That same
	 * half-size is the origin, so scale and rotation pivot about the centre. The half sizes use
	 * int division, so a region 65 pixels wide is shifted by 32.
	 */
	private void drawCentered(SpriteBatch batch, TextureRegion region, float x, float y, float scale, float rotation)
	{
		batch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), scale, scale, rotation);
	}
	
	public void draw(SpriteBatch batch, int x, int y, int sushi, int plateIndex, float scale)
	{
		// A negative plateIndex skips the plate so the sushi can be drawn alone; any other value
		// must be a valid index into Assets.plates.
		if (plateIndex >= 0) this.drawCentered(batch, Assets.plates[plateIndex], x, y, scale, 0);		
		
		// sushi-specific drawing offsets
		if (sushi == 1)
		{			
			// Offsets grow with scale and are truncated to int; sushi 1 at scale 2 moves y by
			// -30. Ids not listed keep their position.
			y = (int) (y + -15 * scale);
		} 
		else if (sushi == 4)
		{
			// Sushi 4 is the only id that moves on both axes: at scale 1, x moves by -5 and y by
			// +5.
			x = (int) (x + -5 * scale);
			y = (int) (y + 5 * scale);
		} 
		else if (sushi == 5)
		{
			y = (int) (y + -10 * scale);
		}
		else if (sushi == 6) 
		{
			x = (int) (x + -5 * scale);
			y = (int) (y + -10 * scale);				
		}
		else if (sushi == 7)
		{
			y = (int) (y + -12 * scale);
		}		
		else if (sushi == 8) 
		{
			y = (int) (y + -10 * scale);
		}
		else if (sushi == 10 || sushi == 11 || sushi == 12) 
		{
			y = (int) (y + -5 * scale);
		}
		else if (sushi == 13 || sushi == 14)
		{
			y = (int) (y + -8 * scale);
		}
		else if (sushi == 16)
		{
			y = (int) (y + -15 * scale);
		}
		else if (sushi == 17 || sushi == 31 || sushi == 18)
		{
			y = (int) (y + -5 * scale);
		}
		else if (sushi == 19) 
		{
			y = (int) (y + -2 * scale);
		}
		else if (sushi == 20) 
		{
			y = (int) (y + -7 * scale);
		}
		else if (sushi == 21 || sushi == 26 || sushi == 27 || sushi == 32) 
		{
			y = (int) (y + -6 * scale);
		}
		else if (sushi == 25)
		{
			y = (int) (y + -15 * scale);
		}
		else if (sushi == 28 || sushi == 33)
		{
			y = (int) (y + -8 * scale);
		}	
		else if (sushi == 29) 
		{
			y = (int) (y + -9 * scale);
		}
		else if (sushi == 30) 
		{
			y = (int) (y + -15 * scale);
		}
		else if (sushi == 34 || sushi == 41) 
		{
			y = (int) (y + -17 * scale);
		}	
		else if (sushi == 36 || sushi == 38) 
		{
			y = (int) (y + -12 * scale);
		}
		else if (sushi == 40) 
		{
			y = (int) (y + -15 * scale);
		}
		else if (sushi == 35 || sushi == 37 || sushi == 42 || sushi == 44)
		{
			y = (int) (y + -18 * scale);
		}
		else if (sushi == 43) 
		{			
			y = (int) (y + -4 * scale);
		}
		else if (sushi == 45)
		{
			y = (int) (y + -17 * scale);
		}	
		// Every sushi gets a further -12 * scale on y, which is not truncated; sushi must be a
		// valid index into Assets.sushi.
		this.drawCentered(batch, Assets.sushi[sushi], x, y + -12 * scale, scale, 0);
	}
	
}
