/*
 * Runs the title screen, where the mascot slides in as progress rises to 1 and the first tap
 * starts the game. A tap sets a 600 ms deadline and state 2. progress then falls, pulling the
 * title art and mascot back, and render opens a GameScreen once the deadline passes or progress
 * reaches zero. Frame deltas are clamped to a 0.025 s tick, and taps are ignored while the app is
 * paused.
 */
package com.evrofen.sushifever.screens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.TimeUtils;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.Mascot;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.SpriteEffect;
import com.evrofen.sushifever.ViewProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public class TitleScreen implements Screen, InputProcessor {

    ViewProvider game;
    private SpriteBatch batch;
    private float time;
    private boolean fadeIn = true, tapped = false;
    private float alpha = 1;
    private SpriteEffect particles;
    private Mascot mascot = new Mascot(true);

    /**
     * Set by pause and cleared by resume; touchUp drops taps while it is set.
     */
    private boolean paused = false;
    /**
     * 0 until the first tap, then 2; startGame acts only on 2.
     */
    private int state = 0;
    /**
     * Set once by the first tap; 0 means no tap yet.
     */
    private long deadline = 0;
    /**
     * Drives the slide animation: it rises to 1 before a tap and falls with no lower bound after
     * one.
     */
    private float progress = 0;

    public TitleScreen(ViewProvider game){
        this.game = game;
        // Ads are turned off while the title is shown; this is skipped when no platform is
        // attached.
        if(game.platform!=null) game.platform.setAdsEnabled(false);
        particles = new SpriteEffect(640, 360, 640, 360, 50, 29);
        batch = new SpriteBatch();
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        state = 0;
        SoundManager.playMusic(0);
    }

    /**
     * Opens the game only after a tap has set state to 2.
     */
    private void startGame(){
        if(state==2)
            game.setScreen(new GameScreen(game, 0, false));
    }

    private void drawCentered(TextureRegion region, int posX, int posY, float scaleXY, int rotate){
        batch.draw(region, posX-region.getRegionWidth()/2, posY-region.getRegionHeight()/2,
                region.getRegionWidth()/2, region.getRegionHeight()/2,
                region.getRegionWidth(), region.getRegionHeight(),
                scaleXY, scaleXY, rotate);
    }

    @Override
    public void render(float delta) {
        Assets.camera.update();
        Gdx.gl.glClearColor(0, 0, 0, 1);  //background
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glViewport((int) Assets.viewportRect.x, (int) Assets.viewportRect.y,
                (int) Assets.viewportRect.width, (int) Assets.viewportRect.height);
        batch.setProjectionMatrix(Assets.camera.combined);

        // Whichever comes first, the 600 ms deadline or the slide-out reaching zero, starts the
        // game. The check runs before this frame's progress update.
        if(deadline!=0 && (deadline<TimeUtils.millis() || progress<=0))
            startGame();

        //perform tick
        time = time + delta;
        // Consumes whole 0.025 s ticks and, if any was consumed, replaces delta with 0.025. For
        // example, a carry of 0.010 plus delta 0.016 gives 0.026: one tick, delta 0.025 and 0.001
        // left. A carry of 0.005 plus 0.016 stays at 0.021 with delta unchanged. Either way the
        // delta used below is at most 0.025.
        while(time>0.025f){
            time = time - 0.025f;
            delta = 0.025f;
        }

        //draw screen
        batch.begin();
        Matrix4 transform = new Matrix4();
        transform.setToTranslation(0, Assets.scrollOffset, 0);
        batch.setTransformMatrix(transform);
        drawCentered(Assets.mainBg, 640, 360, 1.25f, 0);
        // Progress moves 2 per second, so a full slide takes about half a second; after a tap it
        // keeps falling past 0 until the screen switches.
        if(tapped){
            progress = progress - 2*delta;
        } else if(fadeIn){
            progress = progress + 2*delta;
            if(progress>=1) progress = 1;
        }
        float scale = GameState.language.equals("zh") ? 1.3f : 1.2f;
        if(tapped){
            // Title y is progress*350-150: 200 at progress 1, matching the resting position, and
            // -150 at 0.
            drawCentered(Assets.titleImage, 640, (int) (progress*350)-150, scale, 0);
        } else {
            drawCentered(Assets.titleImage, 640, 200, scale, 0);
        }
        // The mascot's height follows scrollOffset, capped at 120.
        int cappedOffset = (int)Assets.scrollOffset > 120 ? 120 : (int)Assets.scrollOffset;
        // Mascot x runs from -200 at progress 0 to 200 at progress 1.
        mascot.draw(batch, (int) (progress*400) - 200, cappedOffset + 720, 1,
                        1, delta);
        Assets.drawBlinkingText(batch, Assets.languageBundle.get("tapstart"), 640, 630, 0);
        particles.draw(batch, delta);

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

    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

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
        com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3();
        touch.set(screenX, screenY, 0);
        com.evrofen.sushifever.Assets.camera.unproject(touch,
                com.evrofen.sushifever.Assets.offset.x,
                com.evrofen.sushifever.Assets.offset.y,
                com.evrofen.sushifever.Assets.scale.x,
                com.evrofen.sushifever.Assets.scale.y);
        float offsetY = com.evrofen.sushifever.Assets.scrollOffset;
        if(paused) return false;

        //start game the moment screen is tapped
        if(deadline==0){
            deadline = TimeUtils.millis() + 600;
            state = 2;
            tapped = true;
        }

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
