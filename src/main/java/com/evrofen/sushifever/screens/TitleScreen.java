package com.evrofen.sushifever.screens;

import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.l0;
import com.evrofen.sushifever.Assets;
import com.evrofen.sushifever.GameState;
import com.evrofen.sushifever.Mascot;
import com.evrofen.sushifever.SoundManager;
import com.evrofen.sushifever.SpriteEffect;
import com.evrofen.sushifever.ViewProvider;

import d.a.a.g_2;
import d.a.a.j;
import d.a.a.n;

/**
 * On the first tap, the title and mascot slide out, then a GameScreen starts.
 */
public class TitleScreen implements n, j {

    ViewProvider game;
    private k batch;
    private float time;
    private boolean fadeIn = true, tapped = false;
    private float alpha = 1;
    private SpriteEffect particles;
    private Mascot mascot = new Mascot(true);

    private boolean paused = false;
    /**
     * 0 until tapped, then 2. startGame acts only on 2.
     */
    private int state = 0;
    private long deadline = 0;
    /**
     * Stays within 0..1 before a tap. After a tap it keeps falling below 0 with no clamp.
     */
    private float progress = 0;

    public TitleScreen(ViewProvider game){
        this.game = game;
        if(game.game!=null) game.game.setAdsEnabled(false);
        particles = new SpriteEffect(640, 360, 640, 360, 50, 29);
        batch = new k();
        g_2.d.b(this);
        g_2.d.a(true);
        state = 0;
        SoundManager.playMusic(0);
    }

    private void startGame(){
        if(state==2)
            game.f(new GameScreen(game, 0, false));
    }

    private void drawCentered(m region, int posX, int posY, float scaleXY, int rotate){
        batch.A(region, posX-region.c()/2, posY-region.b()/2,
                region.c()/2, region.b()/2,
                region.c(), region.b(),
                scaleXY, scaleXY, rotate);
    }

    @Override
    public void e(float delta) {
        Assets.camera.c();
        g_2.g.b(0, 0, 0, 1);  //background
        g_2.g.D(16384); // GL_COLOR_BUFFER_BIT
        g_2.g.U((int) Assets.viewport.d, (int) Assets.viewport.e,
                (int) Assets.viewport.f, (int) Assets.viewport.g);
        batch.I(Assets.camera.f);

        // The game starts at the deadline or once the slide-out reaches 0, whichever comes first.
        if(deadline!=0 && (deadline<l0.a() || progress<=0))
            startGame();

        //perform tick
        time = time + delta;
        // Whole 0.025 steps are drained, and delta becomes one 0.025 step. For example, time 0.06
        // leaves 0.01 with delta 0.025. With less than one step built up, the raw delta is kept.
        while(time>0.025f){
            time = time - 0.025f;
            delta = 0.025f;
        }

        //draw screen
        batch.k();
        Matrix4 m = new Matrix4();
        m.o(0, Assets.verticalOffset, 0);
        batch.J(m);
        drawCentered(Assets.backgroundRegion, 640, 360, 1.25f, 0);
        // Changes by 2 per delta unit, so a full slide takes 0.5.
        if(tapped){
            progress = progress - 2*delta;
        } else if(fadeIn){
            progress = progress + 2*delta;
            if(progress>=1) progress = 1;
        }
        float scale = GameState.language.equals("zh") ? 1.3f : 1.2f;
        if(tapped){
            // At progress 1 this gives 200, the untapped position, so the title doesn't jump on
            // tap. At 0 it gives -150.
            drawCentered(Assets.titleRegion, 640, (int) (progress*350)-150, scale, 0);
        } else {
            drawCentered(Assets.titleRegion, 640, 200, scale, 0);
        }
        // The mascot's height follows verticalOffset, capped at 120.
        int asset = (int)Assets.verticalOffset > 120 ? 120 : (int)Assets.verticalOffset;
        // x goes from -200 at progress 0 to 200 at progress 1.
        mascot.draw(batch, (int) (progress*400) - 200, asset + 720, 1,
                        1, delta);
        Assets.drawBlinkingText(batch, Assets.languageBundle.f("tapstart"), 640, 630, 0);
        particles.updateAndDraw(batch, delta);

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
        com.badlogic.gdx.math.k touch = new com.badlogic.gdx.math.k();
        touch.m(screenX, screenY, 0);
        com.evrofen.sushifever.Assets.camera.a(touch,
                com.evrofen.sushifever.Assets.offset.e,
                com.evrofen.sushifever.Assets.offset.f,
                com.evrofen.sushifever.Assets.scale.e,
                com.evrofen.sushifever.Assets.scale.f);
        float offsetY = com.evrofen.sushifever.Assets.verticalOffset;
        if(paused) return false;

        //start game the moment screen is tapped
        if(deadline==0){
            deadline = l0.a() + 600;
            state = 2;
            tapped = true;
        }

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
