package com.evrofen.sushifever;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Runs the game from its desktop start (ViewProvider with no platform) on libGDX's headless backend.
 * The GPU is a device: GL20 is a stand-in that answers shader compile and link status. */
public class GameHarness {
	public static ViewProvider game;
	static HeadlessApplication app;
	/** Shader programs deleted so far: a disposed SpriteBatch or ShapeRenderer deletes its own. */
	public static final AtomicInteger programsDeleted = new AtomicInteger();

	/** A batch that draws nothing and keeps the regions drawn with it, their x scale, and each alpha set on it. */
	public static class Recorder extends SpriteBatch {
		public final List<TextureRegion> regions = new ArrayList<>();
		public final List<Float> scales = new ArrayList<>(), alphas = new ArrayList<>();

		@Override
		public void draw(TextureRegion r, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float rotation) {
			regions.add(r);
			scales.add(sx);
		}

		@Override
		public void draw(TextureRegion r, float x, float y) {
			draw(r, x, y, 0, 0, 0, 0, 1, 1, 0);
		}

		@Override
		public void draw(Texture texture, float[] vertices, int offset, int count) {
		}

		@Override
		public void setColor(float r, float g, float b, float a) {
			super.setColor(r, g, b, a);
			alphas.add(a);
		}
	}

	public static synchronized void start() {
		if (app != null) return;
		Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, m, args) -> {
			String name = m.getName();
			if (name.equals("glDeleteProgram")) programsDeleted.incrementAndGet();
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
				int pname = (Integer)args[1];
				((IntBuffer)args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			if (m.getReturnType() == int.class) return name.equals("glGetError") ? 0 : 1;
			if (m.getReturnType() == boolean.class) return false;
			if (m.getReturnType() == String.class) return "";
			return null;
		});
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = ".prefs-test/" + System.nanoTime() + "/";
		GameState.resetCounters();
		game = new ViewProvider(null);
		app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				game.create();
				game.resize(1280, 720);
			}

			@Override
			public void render() {
				game.render();
			}
		}, config);
		try {
			waitFor(() -> Assets.initialized, 30000);
			// The desktop window is 1280x720; the headless graphics report 0x0, which Camera.unproject
			// would read as the window height.
			run(() -> {
				Graphics real = Gdx.graphics;
				Gdx.graphics = (Graphics)Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class},
					(p, m, a) -> m.getName().equals("getHeight") ? (Object)720 : m.getName().equals("getWidth") ? (Object)1280 : m.invoke(real, a));
				return null;
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the task on the game's thread, between two frames, and returns its result. */
	public static <T> T run(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Gdx.app.postRunnable(future);
		return future.get(20, TimeUnit.SECONDS);
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Input at (x, y) on the 1280x720 screen, handed to the screen's input processor on the game's thread
	 * as libGDX does (the headless input keeps no processor, so the current screen takes it). */
	public static boolean down(int x, int y) throws Exception {
		return run(() -> input().touchDown(x, y, 0, 0));
	}

	public static boolean drag(int x, int y) throws Exception {
		return run(() -> input().touchDragged(x, y, 0));
	}

	public static boolean up(int x, int y) throws Exception {
		return run(() -> input().touchUp(x, y, 0, 0));
	}

	public static void tap(int x, int y) throws Exception {
		down(x, y);
		up(x, y);
	}

	public static void key(int keycode) throws Exception {
		run(() -> input().keyDown(keycode));
		run(() -> input().keyUp(keycode));
	}

	static InputProcessor input() {
		return (InputProcessor)game.getScreen();
	}
}
