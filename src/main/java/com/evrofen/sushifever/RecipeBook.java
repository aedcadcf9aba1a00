/*
 * Holds a fixed, ordered table of recipes and draws any one of them as a grid of ingredient icons,
 * each with a quantity label and a localized name under it. The constructor fills the table once;
 * draw picks an entry by list position and lays out its ingredient/count pairs three to a row,
 * reading the icons, the font and the language bundle from the shared Assets class. draw changes
 * the shared font's scale while it runs and sets it back to 1 at the end.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class RecipeBook {
	/**
	 * Each entry alternates ingredient index and count, so every array needs an even length:
	 * draw reads [i+1] for each even i. Indices 0 to 12 appear, so Assets.ingredientIcons
	 * needs at least 13 entries and the language bundle needs keys ING0 to ING12.
	 */
	private List<int[]> recipes = new ArrayList<int[]>();
	
	/**
	 * List position is the recipeNumber passed to draw, so inserting an entry renumbers
	 * every later recipe.
	 */
	public RecipeBook(){
		// Every recipe opens with ingredient 12 at count 1, and every count in the table is 1.
		recipes.add( new int[] {12,1,0,1} );
		recipes.add( new int[] {12,1,1,1} );
		recipes.add( new int[] {12,1,0,1,2,1} );
		recipes.add( new int[] {12,1,3,1} );
		recipes.add( new int[] {12,1,0,1,4,1} );
		recipes.add( new int[] {12,1,5,1} );
		recipes.add( new int[] {12,1,0,1,3,1} );
		recipes.add( new int[] {12,1,0,1,6,1} );
		recipes.add( new int[] {12,1,0,1,1,1,5,1} );
		recipes.add( new int[] {12,1,7,1} );
		recipes.add( new int[] {12,1,0,1,2,1,4,1} );
		recipes.add( new int[] {12,1,0,1,8,1} );
		recipes.add( new int[] {12,1,5,1,7,1} );
		recipes.add( new int[] {12,1,0,1,1,1,4,1,6,1} );
		recipes.add( new int[] {12,1,9,1} );
		recipes.add( new int[] {12,1,3,1,6,1,8,1} );
		recipes.add( new int[] {12,1,2,1,8,1} );
		recipes.add( new int[] {12,1,1,1,9,1} );
		recipes.add( new int[] {12,1,0,1,10,1} );
		recipes.add( new int[] {12,1,0,1,2,1,6,1} );
		recipes.add( new int[] {12,1,0,1,5,1,7,1} );
		recipes.add( new int[] {12,1,0,1,8,1,10,1} );
		recipes.add( new int[] {12,1,0,1,1,1,4,1,9,1} );
		recipes.add( new int[] {12,1,0,1,11,1} );
		recipes.add( new int[] {12,1,0,1,5,1,6,1,8,1} );
		recipes.add( new int[] {12,1,0,1,1,1,4,1} );
		recipes.add( new int[] {12,1,0,1,3,1,11,1} );
		recipes.add( new int[] {12,1,5,1,9,1,10,1} );
		recipes.add( new int[] {12,1,6,1,8,1,11,1} );
		recipes.add( new int[] {12,1,0,1,7,1,11,1} );
		recipes.add( new int[] {12,1,2,1,3,1,8,1} );
		recipes.add( new int[] {12,1,0,1,1,1,5,1,6,1,9,1} );
		recipes.add( new int[] {12,1,6,1,7,1,11,1} );
		recipes.add( new int[] {12,1,0,1,9,1,10,1,11,1} );
		recipes.add( new int[] {12,1,0,1,3,1,4,1,10,1,11,1} );
		recipes.add( new int[] {12,1,0,1,4,1,5,1,7,1,11,1} );
		recipes.add( new int[] {12,1,0,1,1,1,2,1,5,1,6,1} );
		recipes.add( new int[] {12,1,0,1,2,1,4,1,10,1,11,1} );
		recipes.add( new int[] {12,1,0,1,2,1,3,1,8,1,9,1} );
		recipes.add( new int[] {12,1,0,1,2,1,6,1,9,1,10,1} );
		recipes.add( new int[] {12,1,0,1,3,1,7,1,8,1,11,1} );
		recipes.add( new int[] {12,1,0,1,3,1,7,1,9,1,10,1} );
		recipes.add( new int[] {12,1,1,1,4,1,7,1,8,1,10,1} );
		recipes.add( new int[] {12,1,0,1,2,1,3,1,5,1,7,1} );
		recipes.add( new int[] {12,1,0,1,1,1,4,1,9,1,10,1} );
	}
	
	/**
	 * Passes half the region size as the origin, so scale and rotation pivot about the icon's
	 * centre; the half sizes use integer division.
	 */
	private void drawCentered(SpriteBatch g, TextureRegion icon, float x, float y, float scale, float angle){
		g.draw(icon, x-icon.getRegionWidth()/2, y-icon.getRegionHeight()/2, icon.getRegionWidth()/2, icon.getRegionHeight()/2, icon.getRegionWidth(), icon.getRegionHeight(), scale, scale, angle);
	}
	
	public void draw(SpriteBatch g, int x, int y, int recipeNumber){
		// Three or fewer pairs fill one row, so the grid moves down by half the 90-pixel row
		// spacing and sits where the middle of a two-row recipe would be.
		if(recipes.get(recipeNumber).length<=6){
			y+=45;
		}
		for(int i=0;i<recipes.get(recipeNumber).length;i+=2){
			// Pair i/2 goes to column (i%6)/2 and row i/6, so i = 8 lands at x+170 in the second
			// row, 90 pixels down; a recipe with more than six pairs would start a third row.
			drawCentered(g, Assets.ingredientIcons[recipes.get(recipeNumber)[i]], x+i%6*85, y+i/6*90, 1, 0);
		}
		for(int i=0;i<recipes.get(recipeNumber).length;i+=2){
			Assets.mainFont.getData().setScale(0.9f);
			Assets.mainFont.draw(g, "x "+recipes.get(recipeNumber)[i+1], x+50+(i%6)*85, y-20+i/6*90);
			// The scale is set to 0.5 before the GlyphLayout is built, so the measured width
			// matches the drawn text and the name is centred under its icon.
			Assets.mainFont.getData().setScale(.5f);
			String ingredientName = Assets.languageBundle.get("ING"+recipes.get(recipeNumber)[i]);
			GlyphLayout layout = new GlyphLayout(Assets.mainFont, ingredientName);
			Assets.mainFont.draw(g, ingredientName, x-layout.width/2+(i%6)*85, y+15+i/6*90);
		}
		Assets.mainFont.getData().setScale(1);
	}
}
