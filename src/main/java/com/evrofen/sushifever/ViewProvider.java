package com.evrofen.sushifever;

import com.badlogic.gdx.math.Rectangle;
import com.evrofen.sushifever.screens.LoadingScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class ViewProvider extends Game{
	public PlatformBridge platform;
	
	public ViewProvider(PlatformBridge platform){
		this.platform = platform;
	}
	
	@Override
	public void dispose() {
		// The check runs before disposal, so the saved error records the state of the shared
		// assets. Disposal still goes ahead.
		if(Assets.musicLoop==null||Assets.gameAtlases==null||Assets.gameAtlases[0]==null) GameState.saveError("nullpointerexception@AssetLoaded:"+Assets.initialized+"@SC.dispose()");
		SoundManager.stopMusic();
		Assets.disposeAssets(0);
		Gdx.app.log("SC", "main disposed");
	}

	@Override
	public void resize(int width, int height) {
		Gdx.app.log("Resize", "Screen: "+width+"x"+height);
		// The virtual screen is 1280x720. A wider window keeps that size and is centred by
		// offset.x: 2560x1080 gives scale 1920x1080 and offset.x 320. A narrower window fills the
		// screen and stretches the virtual height: 1024x768 gives 1280x960 with scrollOffset 120.
		float sysWidthRatio = width/(float)height;
		float resizeRatio = height/720f;
		Assets.scale.x = 1280f*resizeRatio;
		Assets.scale.y = 720f*resizeRatio;
		
		//16:9 or wider
		if(sysWidthRatio>=1280f/720f){
			Assets.offset.x = -(Assets.scale.x-width)/2f;
			Assets.offset.y = 0f;
			Assets.screenSize.x = 1280f;
			Assets.screenSize.y = 720f;
			Assets.scrollOffset = 0;
		}
		//narrower than 16:9
		else{
			Assets.offset.x = 0f;
			Assets.offset.y = 0f;
			Assets.scale.x = width;
			Assets.scale.y = height;
			Assets.screenSize.x = 1280f;
			Assets.screenSize.y = 1280f/sysWidthRatio;
			Assets.scrollOffset = (Assets.screenSize.y-720f)/2f;
		}
		
		Assets.createBlankTexture();
		Assets.viewportRect = new Rectangle(Assets.offset.x, Assets.offset.y, Assets.scale.x, Assets.scale.y);
		Assets.camera.setToOrtho(true, Assets.screenSize.x, Assets.screenSize.y);
		Gdx.app.log("Resize", "Resized to: "+Assets.scale.x+"x"+Assets.scale.y+" x pos:"+Assets.offset.x+" screenY:"+Assets.scrollOffset);
	}

	@Override
	public void create() {
		// Built before the first screen is set, because resize() and later screens use Assets.camera.
		Assets.camera = new OrthographicCamera(1280, 720);
		Assets.camera.setToOrtho(true, 1280, 720);
		setScreen(new LoadingScreen(this));
	}
	
	@Override
	public void pause() {
		getScreen().pause();
	}
	
	@Override
	public void resume() {
		Assets.createBlankTexture();
		getScreen().resume();
	}
}
