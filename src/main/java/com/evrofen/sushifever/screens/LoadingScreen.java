package com.evrofen.sushifever.screens;

import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.l0;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.ViewProvider;

import d.a.a.g_2;
import d.a.a.j;
import d.a.a.n;
import d.a.a.s.f_2;

/**
 * Splash screen that loads assets over several frames, then opens TitleScreen once loading is done
 * and a short delay has passed.
 */
public class LoadingScreen implements n, j {

    ViewProvider game;

    private k batch;
    private String loadingText;
    private boolean fadingOut = true, fadeActive = false;
    private float alpha = 1;
    private float time = 0;
    private boolean loaded = false;
    private boolean rendered = false;

    /**
     * 0 while loading. 1 once finishLoading has run and the title transition is armed.
     */
    private int state = 0;
    private long deadline = 0;

    public LoadingScreen(ViewProvider game){
        this.game = game;
        GameState.loadPreferences(game.game);
        Assets.loadFonts(false);
        Assets.loadStartup();

        g_2.d.a(true);
    }

    /**
     * The state check keeps the transition from firing before loading has finished.
     */
    private void goToTitle(){
        if(state==1)
            game.f(new TitleScreen(game));
    }

    private void drawCentered(m region, int posX, int posY, float scaleXY, int rotate){
        batch.A(region, posX-region.c()/2, posY-region.b()/2,
                region.c()/2, region.b()/2,
                region.c(), region.b(),
                scaleXY, scaleXY, rotate);
    }

    /**
     * Alpha falls by 1 per delta unit when fading out and rises by 2 when fading in, clamped to
     * 0..1. Reaching 0 clears fadingOut.
     */
    private void updateFade(float delta, boolean out){
        batch.H(1, 1, 1, alpha);
        batch.w(Assets.blankTexture, 0, 0);
        if(out){
            if((alpha-1*delta)>0)
                alpha = alpha-1*delta; //fade out
            else {
                fadingOut = false;
                alpha = 0;
            }

        } else {
            if((alpha+2*delta)<1)
                alpha = alpha+2*delta; //fade in
            else
                alpha = 1;
        }
        batch.H(1, 1, 1, 1);
    }

    @Override
    public void e(float delta) {
        Assets.camera.c();
        f_2 gl = g_2.g;
        gl.b(0, 0, 0, 1);  //background
        gl.D(16384); // GL_COLOR_BUFFER_BIT
        gl.U((int) Assets.viewport.d, (int) Assets.viewport.e,
                (int) Assets.viewport.f, (int) Assets.viewport.g);
        batch.I(Assets.camera.f);

        if(deadline!=0 && deadline<l0.a()){
            goToTitle();
        }

        batch.k();
        batch.v();
        Matrix4 m = new Matrix4();
        m.o(0, Assets.verticalOffset, 0);
        batch.J(m);
        drawCentered(Assets.backgroundRegion, 640, 360, 1.25f, 0);
        batch.B();
        if(GameState.language.equals("zh")) {
            drawCentered(Assets.titleRegion, 640, 200, 1.3f, 0);
        } else {
            drawCentered(Assets.titleRegion, 640, 200, 1.2f, 0);
        }

        // Grows by 300 per delta unit and wraps at 500, so the dots cycle from 0 to 5. At time
        // 250, 250/100 = 2.5, which appends 3 dots.
        time = time + 300*delta;
        time = time % 500;
        loadingText = Assets.languageBundle.f("loading");
        for(int i=0; i<time/100; i++){
            loadingText = loadingText + ".";
        }
        Assets.mainFont.x().l(1);
        Assets.mainFont.k(batch, loadingText, 1000, 620);

        // Runs once, because state leaves 0 here. The deadline is set 300 past l0.a().
        if(loaded && Assets.isReady() && state==0){
            Assets.finishLoading();
            Assets.loadingFinished = true;
            deadline = l0.a() + 300;
            state = 1;

        } else if(!loaded && rendered){
            if(game.game!=null)
                GameState.loadGame(game.game.getNativeInfo(), game.game);
            else
                GameState.loadGame(null, null);
            SoundManager.loadPreferences();
            Assets.loadGameAssets();
            Assets.loadExtraAssets();
            loaded = true;
        }

        // Set after the load check, so loading starts on the second frame.
        if(!rendered){
            rendered = true;
        }

        if(fadeActive) updateFade(delta, fadingOut);

        batch.C();
    }

    @Override
    public void k() {

    }

    @Override
    public void c(int width, int height) {

    }

    @Override
    public void show() {
        batch = new k();
        g_2.d.b(this);
        state = 0;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean a(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean h(int keycode) {
        return false;
    }

    @Override
    public boolean j(char character) {
        return false;
    }

    @Override
    public boolean b(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean f(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean d(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean g(int keycode) {
        return false;
    }

    @Override
    public boolean i(int amount) {
        return false;
    }

}
