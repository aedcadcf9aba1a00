/*
 * Shows the title art with an animated loading caption while game data and assets load over
 * several frames, then hands over to the title screen. The constructor loads preferences, fonts
 * and startup assets, and show creates the batch and resets state. render does nothing heavy on
 * its first frame and starts the load on its second. It loads textures once Assets reports ready,
 * then switches screens on the first frame more than 300 ms later.
 */
package com.evrofen.sushifever.screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.TimeUtils;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.ViewProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public class LoadingScreen implements Screen, InputProcessor {

    ViewProvider game;

    private SpriteBatch batch;
    private String loadingText;
    /**
     * fadingOut picks the direction for updateFade and is cleared when a fade-out reaches zero;
     * the overlay is drawn only while fadeActive is true.
     */
    private boolean fadingOut = true, fadeActive = false;
    /**
     * Opacity of the fade overlay, kept within 0 to 1 by updateFade.
     */
    private float alpha = 1;
    /**
     * Phase of the loading caption, from 0 up to 500, advancing 300 per second.
     */
    private float time = 0;
    /**
     * Set once the second-frame load has run; with rendered it keeps that load to a single run.
     */
    private boolean loaded = false;
    /**
     * False only during the first render, so the first frame is drawn before any loading starts.
     */
    private boolean rendered = false;

    /**
     * 0 while loading. 1 once loadTextures has run and the title transition is armed.
     */
    private int state = 0;
    /**
     * Millisecond time after which render leaves for the title screen; 0 means not yet set.
     */
    private long deadline = 0;

    public LoadingScreen(ViewProvider game){
        this.game = game;
        GameState.loadPreferences(game.platform);
        Assets.loadFonts(false);
        Assets.loadStartup();

        // The back key is kept from the system, and keyDown returns false, so it has no effect
        // here.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Guarded by state, so it switches only after textures are loaded.
     */
    private void goToTitle(){
        if(state==1)
            game.setScreen(new TitleScreen(game));
    }

    /**
     * Draws region with its centre at posX,posY, scaled and rotated about that centre; half sizes
     * use integer division, so a 101-pixel width is offset by 50.
     */
    private void drawCentered(TextureRegion region, int posX, int posY, float scaleXY, int rotate){
        batch.draw(region, posX-region.getRegionWidth()/2, posY-region.getRegionHeight()/2,
                region.getRegionWidth()/2, region.getRegionHeight()/2,
                region.getRegionWidth(), region.getRegionHeight(),
                scaleXY, scaleXY, rotate);
    }

    /**
     * Draws a full overlay at the current alpha, then steps alpha. Fading out loses 1 per second,
     * so it clears from 1 in about a second and then sets fadingOut false. Fading in gains 2 per
     * second and stops at 1.
     */
    private void updateFade(float delta, boolean out){
        batch.setColor(1, 1, 1, alpha);
        batch.draw(Assets.blankTexture, 0, 0);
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
        // Resets the batch colour so later draws are not tinted by the overlay alpha.
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void render(float delta) {
        Assets.camera.update();
        GL20 gl = Gdx.gl;
        gl.glClearColor(0, 0, 0, 1);  //background
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gl.glViewport((int) Assets.viewportRect.x, (int) Assets.viewportRect.y,
                (int) Assets.viewportRect.width, (int) Assets.viewportRect.height);
        batch.setProjectionMatrix(Assets.camera.combined);

        // Checked before the load step, so the switch happens on a later frame than the one that
        // set the deadline.
        if(deadline!=0 && deadline<TimeUtils.millis()){
            goToTitle();
        }

        batch.begin();
        // The background is drawn as an opaque layer without blending; blending returns for the
        // title art.
        batch.disableBlending();
        Matrix4 transform = new Matrix4();
        // Everything drawn in this batch is shifted vertically by the shared scrollOffset.
        transform.setToTranslation(0, Assets.scrollOffset, 0);
        batch.setTransformMatrix(transform);
        drawCentered(Assets.mainBg, 640, 360, 1.25f, 0);
        batch.enableBlending();
        if(GameState.language.equals("zh")) {
            drawCentered(Assets.titleImage, 640, 200, 1.3f, 0);
        } else {
            drawCentered(Assets.titleImage, 640, 200, 1.2f, 0);
        }

        time = time + 300*delta;
        time = time % 500;
        loadingText = Assets.languageBundle.get("loading");
        // Appends one dot for each started 100 of time. For example, time 250 lets i run 0 to 2,
        // giving three dots; the caption cycles from zero to five dots every 500/300 of a second.
        for(int i=0; i<time/100; i++){
            loadingText = loadingText + ".";
        }
        Assets.mainFont.getData().setScale(1);
        Assets.mainFont.draw(batch, loadingText, 1000, 620);

        // Runs once, because state leaves 0 here. The deadline is set 300 past TimeUtils.millis().
        if(loaded && Assets.isReady() && state==0){
            Assets.loadTextures();
            Assets.initialized = true;
            deadline = TimeUtils.millis() + 300;
            state = 1;

        } else if(!loaded && rendered){
            if(game.platform!=null)
                GameState.loadGame(game.platform.getNativeInfo(), game.platform);
            else
                GameState.loadGame(null, null);
            SoundManager.loadPreferences();
            Assets.loadImages();
            Assets.loadSounds();
            loaded = true;
        }

        if(!rendered){
            rendered = true;
        }

        if(fadeActive) updateFade(delta, fadingOut);

        batch.end();
    }

    @Override
    public void hide() {
        // The frame that switched screens still draws with the batch, so it is freed after that frame.
        Gdx.app.postRunnable(batch::dispose);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        batch = new SpriteBatch();
        Gdx.input.setInputProcessor(this);
        state = 0;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Every input callback returns false, leaving events unhandled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

}
