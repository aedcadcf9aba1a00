/*
 * Shows a list of ListItems in a horizontal or vertical strip that the user scrolls by dragging,
 * flinging or pulling a scrollbar, or that code moves with nextItem, previousItem and snapTo. The
 * touch methods set offset and targetOffset. On each frame draw eases offset toward targetOffset,
 * runs a small state machine that swings the tilt value back to rest, fades the items in, and
 * draws the horizontal scrollbar. Calls are expected in the order touchDown, touchDragged,
 * touchUp. touchUp clamps targetOffset to the list bounds, snaps it to a multiple of itemSize, and
 * returns -3 after a scrollbar drag, -2 after a drag of more than 5 pixels and -1 otherwise.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollPanel {
	public List<ListItem> items = new ArrayList<ListItem>();

	/**
	 * offset is the scroll position in pixels. It is 0 at item 0 and negative further along, and
	 * item i is placed at x+i*itemSize+offset. draw animates offset toward targetOffset.
	 */
	private int x, y, width, height, itemSize = 160, lastTouchX, dragStartX, dragStartY;
	/**
	 * swipeState drives the tilt swing in draw: -2 and 2 swing out to ±20, 1 and -1 swing back to
	 * ±8, and 0 lets the tilt decay to zero.
	 */
	private int dragStartOffset, trailingSlots, visibleCount, swipeState;
	private boolean vertical, touched = false, moved = false;
	public float offset, tilt;
	private float targetOffset;
	private long touchTime;
	/**
	 * Starts at 0 and grows by 1.5 per second in draw, and alpha is fadeTime-0.5. Items stay
	 * invisible for the first third of a second, then reach full opacity over the next two thirds.
	 */
	private float fadeTime;
	private boolean scrollbarDragging = false;
	/**
	 * Bar position in pixels along a track running from x+20 to x+width-20.
	 */
	private float scrollbarOffset;

	/**
	 * @param x ScrollPanel x-coordinate
	 * @param y ScrollPanel y-coordinate
	 * @param width ScrollPanel width
	 * @param height ScrollPanel height
	 * @param itemSize itemSize: width of each item (height if vertical)
	 * @param trailingSlots trailingSlots: number of slots at the end of the list not counted by getItemCount (unless it is 1)
	 * @param selectedItem default item position
	 * @param vertical vertical
	 */
	public ScrollPanel(int x, int y, int width, int height,
			int itemSize, int trailingSlots, int selectedItem,
			boolean vertical) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.itemSize = itemSize;
		this.trailingSlots = trailingSlots;
		// Integer division: a height of 720 with itemSize 160 gives 4 visible items.
		if(vertical) visibleCount = height/itemSize;
		else visibleCount = width/itemSize;
		this.vertical = vertical;
		// selectedItem 3 with itemSize 160 starts the panel at offset -480 with no scroll
		// animation.
		targetOffset = offset = -itemSize*selectedItem;
	}

	/**
	 * Draws the icon centered at (x, y) with the given scale and rotation.
	 */
	private void drawCentered(SpriteBatch g, TextureRegion icon,
			float x, float y, float scale, float angle) {
		g.draw(icon, x - icon.getRegionWidth()/2, y
				- icon.getRegionHeight()/2,
				icon.getRegionWidth()/2, icon.getRegionHeight()/2,
				icon.getRegionWidth(), icon.getRegionHeight(), scale, scale, angle);
	}
	
	public void addItem(int id, String name, String desc, TextureRegion image, ShopItem badge) {
		ListItem item = new ListItem();
		item.id = id;
		item.name = name;
		item.description = desc;
		item.image = image;
		item.badge = badge;
		items.add(item);
	}
	
	/**
	 * An empty list returns at once, so fadeTime does not advance and the batch and font colours
	 * are left unchanged.
	 */
	public void draw(SpriteBatch g, float delta) {
		if(items.isEmpty()) return;
		if((fadeTime+=delta*1.5f)>0.5f){
			if(fadeTime>1.5f) fadeTime = 1.5f;
			g.setColor(1, 1, 1, this.fadeTime-0.5f);
			Assets.mainFont.setColor(1, 1, 1, this.fadeTime-0.5f);
			Assets.font1.setColor(1, 1, 1, this.fadeTime-0.5f);
		}else{
			g.setColor(1, 1, 1, 0);
			Assets.mainFont.setColor(1, 1, 1, 0);
			Assets.font1.setColor(1, 1, 1, 0);
		}
		
		// Truncates toward zero: offset -500 with itemSize 160 gives item 3. A positive offset
		// gives a negative index, which is clamped to 0.
		int firstItem = (int) ((-this.offset)/itemSize);
		if(firstItem<0) firstItem = 0;
		
		for(int i=firstItem;i<visibleCount+firstItem+2;i++){
			if(i>=items.size()) break;//break when last item has been rendered
			float itemX;
			itemX = x+i*itemSize+offset;
			int itemPos = itemX>itemSize?1:(itemX==-itemSize?0:(itemX>=0&&itemX<=itemSize?2:(itemX<0?-1:(itemX==0?0:1))));
		}
		// Draws visibleCount+2 items from firstItem, so the items cut off at both edges are also
		// drawn.
		for(int i=firstItem;i<visibleCount+firstItem+2;i++)
			if(i<items.size())
				if(vertical) items.get(i).draw(g, x, y+itemSize*i+offset, delta);
				else items.get(i).draw(g, x+itemSize*i+offset, y, delta);
		// && binds tighter than ||, so easing runs whenever offset is below the target, and runs
		// when offset is above the target only while no touch is held.
		if(!touched&&offset>targetOffset||offset<targetOffset){
			// Speed is proportional to the gap: a 160-pixel gap at delta 1/60 moves about 13
			// pixels. Inside 70 pixels the step becomes a fixed 350 pixels per second, and the
			// check below stops it from overshooting.
			float velocity = (targetOffset-offset)*5*delta;
			if(Math.abs(targetOffset-offset)>70) {
				offset += velocity;
				tilt += velocity/4f;
			}
			else if(velocity>0) {
				tilt += velocity/4f;
				offset += 350*delta;
			}
			else {
				tilt += -velocity/4f;
				offset += -350*delta;
			}
			if((velocity>0&&offset>targetOffset)||(velocity<0&&offset<targetOffset))
				offset = targetOffset;
			if(velocity>0) {
				swipeState = -2;
			}
			else if(velocity<0) {
				swipeState = 2;
			}
			if(tilt>35) {
				tilt = 35;
			}
			else if(tilt<-35) {
				tilt = -35;
			}
		}
		else if(!touched) offset = targetOffset;
		//tilt
		if(swipeState==-2) {
			tilt -= delta*80;
			if(tilt<-20) {
				tilt = -20;
				swipeState = 1;
			}
		}
		else if(swipeState==2) {
			tilt += delta*80;
			if(tilt>20) {
				tilt = 20;
				swipeState = -1;
			}
		}
		else if(swipeState==-1) {
			tilt -= delta*30;
			if(tilt<-8) {
				tilt = -8;
				swipeState = 0;
			}
		}
		else if(swipeState==1) {
			tilt += delta*30;
			if(tilt>8) {
				tilt = 8;
				swipeState = 0;
			}
		}
		else if(tilt>0){
			tilt -= delta * 10;
			if(tilt<0) {
				tilt = 0;
			}
		}
		else if(tilt<0){
			tilt += delta * 10;
			if(tilt>0) {
				tilt = 0;
			}
		}
		// The batch and both fonts are shared, so full opacity is set again for whatever is drawn
		// after the panel.
		g.setColor(1, 1, 1, 1);
		Assets.mainFont.setColor(1, 1, 1, 1);
		Assets.font1.setColor(1, 1, 1, 1);
		//if is vertical, don't draw the scroll bar
		if(!vertical){
			// Besides hiding a bar that has nothing to scroll, this check keeps the mapping below
			// from dividing by zero when the item count equals visibleCount.
			if(items.size()>visibleCount){
				if(!scrollbarDragging){
					// Maps offset from [-(size-visibleCount)*itemSize, 0] onto the track [0,
					// width-40-Assets.scrollBar.getRegionWidth()]. With 10 items, 4 visible and itemSize 160,
					// an offset of -480 puts the bar halfway.
					scrollbarOffset = -offset/(itemSize*(items.size()-visibleCount))*(width-40-Assets.scrollBar.getRegionWidth());
					if(scrollbarOffset<0) scrollbarOffset = 0;
					else if(scrollbarOffset>width-40-Assets.scrollBar.getRegionWidth()) scrollbarOffset = width-40-Assets.scrollBar.getRegionWidth();
				}
				// The bar is centred on the panel's y+height edge.
				drawCentered(g, Assets.scrollBar, x+20+scrollbarOffset+Assets.scrollBar.getRegionWidth()/2, y+height, 1, 0);
			}
		}
	}
	
	public int getItemCount(){
		if(trailingSlots==1) return items.size();
		else return items.size()-trailingSlots;
	}
	
	public int getFirstVisibleIndex(){
		// Rounds to the nearest item: offset -250 with itemSize 160 gives (-250-80)/160 ≈ -2.06,
		// truncated to -2, so the result is 2; offset -230 gives 1.
		return -(int) ((offset-itemSize/2)/itemSize);
	}
	
	public void nextItem(){
		// Only the target moves and draw animates the change. Nothing clamps it here, so repeated
		// calls can go past the last item until touchUp applies the bounds.
		targetOffset-=itemSize;
	}
	
	public void previousItem(){
		targetOffset+=itemSize;
	}
	
	public void snapTo(int index){
		// Sets offset too, so the jump shows at once with no easing.
		targetOffset = offset = -itemSize*index;
	}

	public boolean touchDown(int posX, int posY) {
		// Hit test on the bar: inside its width horizontally, and within half its height above or
		// below the y+height edge.
		if(!vertical && posX>x+20+scrollbarOffset && posX<x+20+scrollbarOffset+Assets.scrollBar.getRegionWidth() && posY>y+height-Assets.scrollBar.getRegionHeight()/2 && posY<y+height+Assets.scrollBar.getRegionHeight()/2) {
			scrollbarDragging = true;
			targetOffset = offset;
			lastTouchX = posX;
			dragStartX = posX;
			dragStartY = posY;
			// For a scrollbar drag, dragStartOffset holds the bar's pixel position, not the list
			// offset as it does for a panel drag.
			dragStartOffset = (int) (scrollbarOffset = -offset/(itemSize*(items.size()-visibleCount))*(width-40-Assets.scrollBar.getRegionWidth()));
			return false;
		}
		// Strict comparisons mean a touch exactly on the panel border is ignored.
		if (posX > x && posX < x + width
				&& posY > y && posY < y + height) {
			targetOffset = offset;
			lastTouchX = posX;
			dragStartX = posX;
			dragStartY = posY;
			dragStartOffset = (int) offset;
			// Stored so touchUp can turn the drag into a fling speed.
			touchTime = TimeUtils.millis();
			touched = true;
		}
		return false;
	}
	
	public boolean touchDragged(int posX, int posY) {
		if(!vertical && scrollbarDragging) {
			// Reverses the mapping in draw. A scrollbar drag tilts the opposite way to a panel
			// drag and clamps at 40 rather than 35.
			scrollbarOffset = dragStartOffset + posX-dragStartX;
			if(scrollbarOffset<0) scrollbarOffset = 0;
			else if(scrollbarOffset>width-40-Assets.scrollBar.getRegionWidth()) scrollbarOffset = width-40-Assets.scrollBar.getRegionWidth();
			// With a 400-pixel track, 10 items, 4 visible and itemSize 160, a bar at 100 maps to
			// offset -240.
			targetOffset = offset = scrollbarOffset/(width-40-Assets.scrollBar.getRegionWidth())*(-itemSize*(items.size()-visibleCount));
			tilt -= (posX-lastTouchX)/2f;
			if(posX-lastTouchX>0) {
				swipeState = -2;
			}
			else if(posX-lastTouchX<0) {
				swipeState = 2;
			}
			lastTouchX = posX;
			if(tilt>40) {
				tilt = 40;
			}
			else if(tilt<-40) {
				tilt = -40;
			}
			return false;
		}
		// Drag events outside the panel are ignored, so the list stops following a finger that
		// leaves it.
		if (posX > x && posX < x + width
				&& posY > y && posY < y + height) {
			tilt += (posX-lastTouchX)/2f;
			if(posX-lastTouchX>0) {
				swipeState = -2;
			}
			else if(posX-lastTouchX<0) {
				swipeState = 2;
			}
			lastTouchX = posX;
			if(tilt>35) {
				tilt = 35;
			}
			else if(tilt<-35) {
				tilt = -35;
			}
			// A drag that enters the panel without a touchDown inside it starts its drag state
			// here.
			if(!touched){
				targetOffset = offset;
				dragStartX = posX;
				dragStartY = posY;
				dragStartOffset = (int) offset;
				touchTime = TimeUtils.millis();
				touched = true;
			}
			// Setting both fields makes the list follow the finger one to one, with no easing
			// during the drag.
			if(vertical){
				offset = dragStartOffset + posY-dragStartY;
				targetOffset = dragStartOffset + posY-dragStartY;
			}else{
				offset = dragStartOffset + posX-dragStartX;
				targetOffset = dragStartOffset + posX-dragStartX;
			}
			// Past 5 pixels the gesture counts as a drag, which touchUp reports as -2 instead of a
			// tap.
			if(Math.abs(dragStartOffset - offset)>5){
				moved = true;
			}
		}
		return false;
	}
	
	public int touchUp(int posX, int posY) {
		if(!vertical && scrollbarDragging) {
			scrollbarDragging = false;
			if(targetOffset>0){
				targetOffset = 0;
			}else if(items.size()<=visibleCount) {
				targetOffset = 0;
			}else if(items.size()>visibleCount && targetOffset<-(items.size()-visibleCount)*itemSize){
				targetOffset = -(items.size()-visibleCount)*itemSize;
			}else{
				// Rounds to the nearest slot. At targetOffset -250 with itemSize 160 the remainder
				// is 90, at least 80, so it snaps to -320; at -200 the remainder is 40, so it
				// snaps to -160.
				if(-targetOffset%itemSize >= itemSize/2){
					targetOffset = targetOffset - (itemSize-(-targetOffset%itemSize));
				}else if(-targetOffset%itemSize > 0){
					targetOffset = targetOffset + (-targetOffset%itemSize);
				}
			}
			return -3;
		}
		int dragDistance;
		if(vertical)
			dragDistance = posY-dragStartY;
		else
			dragDistance = posX-dragStartX;
		// Measured in tenths of a second, truncated, so a 150 ms touch counts as 1.
		int dragTime = (int) (TimeUtils.millis()-touchTime)/100;
		if (posX > x && posX < x + width
				&& posY > y && posY < y + height) {
			if(!moved && dragTime<2){
				int firstItem = (int) ((-this.offset)/itemSize);
				if(firstItem<0) firstItem = 0;
				for(int i=firstItem;i<visibleCount+firstItem+2;i++) {
					if(i>=items.size()) break;
				}
			}
		}
		// Pixels per tenth of a second. A 300-pixel drag over 200 ms gives 150, which pushes the
		// target 150 pixels further. The dragTime>0 check keeps a division by zero from being
		// used.
		float velocity = dragDistance/(float)dragTime;
		if(Math.abs(velocity)>25&&dragTime<5&&dragTime>0){
			targetOffset += velocity;
		}
		
		//Snap to shortest distance and check bounds
		if(targetOffset>0){
			targetOffset = 0;
		}else if(items.size()<=visibleCount) {
			targetOffset = 0;
		}else if(items.size()>visibleCount && targetOffset<-(items.size()-visibleCount)*itemSize){
			targetOffset = -(items.size()-visibleCount)*itemSize;
		}else{
			if(-targetOffset%itemSize >= itemSize/2){
				targetOffset = targetOffset - (itemSize-(-targetOffset%itemSize));
			}else if(-targetOffset%itemSize > 0){
				targetOffset = targetOffset + (-targetOffset%itemSize);
			}
		}
		// Clearing touched lets draw ease in both directions again.
		touched = false;
		if(moved){
			moved = false;
			return -2;
		}else{
			return -1;
		}
	}
	
	/**
	 * One list entry. draw skips the whole entry when image is null and places the text and badge
	 * at fixed pixel offsets from the entry's position.
	 */
	public class ListItem{
		public TextureRegion image;
		public String name;
		public String description;
		public int id;
		public ShopItem badge;
		
		public void draw(SpriteBatch g, float scrX, float scrY, float delta){
			if(image==null) return;
			g.draw(image, scrX, scrY);
			Assets.mainFont.draw(g, name, scrX+180, scrY);
			Assets.mainFont.draw(g, description, scrX+180, scrY+50);
			if(badge!=null) badge.drawAt(g, (int) scrX+450, (int) scrY+60, delta);
		}
	}
}
