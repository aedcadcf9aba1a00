package com.evrofen.sushifever;

import com.badlogic.gdx.math.i_2;
import com.evrofen.sushifever.screens.LoadingScreen;

import d.a.a.f_2;
import d.a.a.g_2;
import d.a.a.s.j;

public class ViewProvider extends f_2{
	public PlatformBridge game;
	
	public ViewProvider(PlatformBridge game){
		this.game = game;
	}
	
	@Override
	public void b() {
		// The check runs before disposal, so the saved error records the state of the shared
		// assets. Disposal still goes ahead.
		if(Assets.musicLoop==null||Assets.gameAtlases==null||Assets.gameAtlases[0]==null) GameState.saveError("nullpointerexception@AssetLoaded:"+Assets.initialized+"@SC.dispose()");
		SoundManager.stopMusic();
		Assets.disposeAssets(0);
		g_2.a.b("SC", "main disposed");
	}

	@Override
	public void c(int width, int height) {
		g_2.a.b("Resize", "Screen: "+width+"x"+height);
		// The virtual screen is 1280x720. A wider window keeps that size and is centred by
		// offset.e: 2560x1080 gives scale 1920x1080 and offset.e 320. A narrower window fills the
		// screen and stretches the virtual height: 1024x768 gives 1280x960 with screenY 120.
		float sysWidthRatio = width/(float)height;
		float resizeRatio = height/720f;
		Assets.scale.e = 1280f*resizeRatio;
		Assets.scale.f = 720f*resizeRatio;
		
		//16:9 or wider
		if(sysWidthRatio>=1280f/720f){
			Assets.offset.e = -(Assets.scale.e-width)/2f;
			Assets.offset.f = 0f;
			Assets.screenSize.e = 1280f;
			Assets.screenSize.f = 720f;
			Assets.screenY = 0;
		}
		//narrower than 16:9
		else{
			Assets.offset.e = 0f;
			Assets.offset.f = 0f;
			Assets.scale.e = width;
			Assets.scale.f = height;
			Assets.screenSize.e = 1280f;
			Assets.screenSize.f = 1280f/sysWidthRatio;
			Assets.screenY = (Assets.screenSize.f-720f)/2f;
		}
		
		Assets.createBlankTexture();
		Assets.bounds = new i_2(Assets.offset.e, Assets.offset.f, Assets.scale.e, Assets.scale.f);
		Assets.camera.b(true, Assets.screenSize.e, Assets.screenSize.f);
		g_2.a.b("Resize", "Resized to: "+Assets.scale.e+"x"+Assets.scale.f+" x pos:"+Assets.offset.e+" screenY:"+Assets.screenY);
	}

	@Override
	public void d() {
		// Built before the first screen is set, because c() and later screens use Assets.camera.
		Assets.camera = new j(1280, 720);
		Assets.camera.b(true, 1280, 720);
		f(new LoadingScreen(this));
	}
	
	@Override
	public void pause() {
		a().pause();
	}
	
	@Override
	public void resume() {
		Assets.createBlankTexture();
		a().resume();
	}
}
