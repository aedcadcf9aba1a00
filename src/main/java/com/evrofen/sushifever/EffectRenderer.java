package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class EffectRenderer {

	/**
	 * Draws the region with its centre at (x, y), scaling and rotating about that centre.
	 */
	private void drawCentered(SpriteBatch batch, TextureRegion region, float x, float y, float scale, float rotation)
	{
		batch.draw(region, x - region.getRegionWidth() / 2, y - region.getRegionHeight() / 2, region.getRegionWidth() / 2, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), scale, scale, rotation);
	}
	
	public void draw(SpriteBatch batch, int x, int y, int effect, int plateIndex, float scale)
	{
		// A negative plateIndex draws no plate.
		if (plateIndex >= 0) this.drawCentered(batch, Assets.plates[plateIndex], x, y, scale, 0);		
		
		// sushi-specific drawing offsets
		if (effect == 1)
		{			
			// Offsets grow with scale and are truncated to int; effect 1 at scale 2 moves y by
			// -30. Ids not listed keep their position.
			y = (int) (y + -15 * scale);
		} 
		else if (effect == 4)
		{
			x = (int) (x + -5 * scale);
			y = (int) (y + 5 * scale);
		} 
		else if (effect == 5)
		{
			y = (int) (y + -10 * scale);
		}
		else if (effect == 6) 
		{
			x = (int) (x + -5 * scale);
			y = (int) (y + -10 * scale);				
		}
		else if (effect == 7)
		{
			y = (int) (y + -12 * scale);
		}		
		else if (effect == 8) 
		{
			y = (int) (y + -10 * scale);
		}
		else if (effect == 10 || effect == 11 || effect == 12) 
		{
			y = (int) (y + -5 * scale);
		}
		else if (effect == 13 || effect == 14)
		{
			y = (int) (y + -8 * scale);
		}
		else if (effect == 16)
		{
			y = (int) (y + -15 * scale);
		}
		else if (effect == 17 || effect == 31 || effect == 18)
		{
			y = (int) (y + -5 * scale);
		}
		else if (effect == 19) 
		{
			y = (int) (y + -2 * scale);
		}
		else if (effect == 20) 
		{
			y = (int) (y + -7 * scale);
		}
		else if (effect == 21 || effect == 26 || effect == 27 || effect == 32) 
		{
			y = (int) (y + -6 * scale);
		}
		else if (effect == 25)
		{
			y = (int) (y + -15 * scale);
		}
		else if (effect == 28 || effect == 33)
		{
			y = (int) (y + -8 * scale);
		}	
		else if (effect == 29) 
		{
			y = (int) (y + -9 * scale);
		}
		else if (effect == 30) 
		{
			y = (int) (y + -15 * scale);
		}
		else if (effect == 34 || effect == 41) 
		{
			y = (int) (y + -17 * scale);
		}	
		else if (effect == 36 || effect == 38) 
		{
			y = (int) (y + -12 * scale);
		}
		else if (effect == 40) 
		{
			y = (int) (y + -15 * scale);
		}
		else if (effect == 35 || effect == 37 || effect == 42 || effect == 44)
		{
			y = (int) (y + -18 * scale);
		}
		else if (effect == 43) 
		{			
			y = (int) (y + -4 * scale);
		}
		else if (effect == 45)
		{
			y = (int) (y + -17 * scale);
		}	
		// Every effect gets a further -12 * scale on y, which is not truncated; effect must be a
		// valid index into Assets.sushi.
		this.drawCentered(batch, Assets.sushi[effect], x, y + -12 * scale, scale, 0);
	}
	
}
