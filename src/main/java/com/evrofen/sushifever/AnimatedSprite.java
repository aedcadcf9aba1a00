package com.evrofen.sushifever;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** アニメーションスプライト */
public class AnimatedSprite {

	public AnimatedSprite(int sx, int sy, int tx, int ty, int effectKind, int speed, TextureRegion texture) {
		this.texture = texture;

		
		startX = sx;
		startY = sy;

		posX = startX;
		posY = startY;

		kind = effectKind;

		endX = tx;
		endY = ty;

		// Equal start and end give false here and a zero velocity below, so that axis never moves.
		if(tx > sx) movingRight = true;
		else movingRight = false;

		if(ty > sy) movingDown = true;
		else movingDown = false;

		// Speed is the inverse of travel time: velocity is the whole distance times speed. For
		// example, sx 0, tx 200 and speed 2 give velX 400 per second, so the trip takes 0.5 s.
		// Velocity is always non-negative here, and direction comes from movingRight/movingDown.
		velX = Math.abs(tx - sx) * (float) speed;
		velY = Math.abs(ty - sy) * (float) speed;

		if(kind == 22) alpha = 0;
		// Kinds 8, 15 and 20 play the particle frames; kind 20 plays them once, starting from frame 1.
		if(kind == 8 || kind == 15 || kind == 20) effectPlayer = new FrameAnimation(Assets.particles, 1.0f, 0.0f, false);
		if(kind == 20) effectPlayer.rewind();

	}

	/** 上部中央を基準とする描画 */
	private void drawPivotTop(SpriteBatch batch, TextureRegion texture, float offsetX, float offsetY, float scale, float deg) {
		batch.draw(texture, posX - texture.getRegionWidth() / 2 + offsetX , posY - texture.getRegionHeight()/ 2 + offsetY,
				texture.getRegionWidth() / 2, texture.getRegionHeight(),
				texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, deg);
	}

	/** テクスチャ中央を基準とする描画 */
	private void drawPivotCenter(SpriteBatch batch, TextureRegion texture, float offsetX, float offsetY, float scale, float deg) {
		batch.draw(texture, posX - texture.getRegionWidth() / 2 + offsetX , posY - texture.getRegionHeight()/ 2 + offsetY,
				texture.getRegionWidth() / 2, texture.getRegionHeight() / 2,
				texture.getRegionWidth(), texture.getRegionHeight(), scale, scale, deg);
	}

	/** 
	 * 種類に応じて描画し、アニメーションを進める.
	 * 終了したらtrueを返す.
	 */
	public boolean animate(SpriteBatch batch, TextureRegion texture, float delta) {

		// A null argument falls back to the constructor texture. If both are null, texture stays
		// null.
		if (texture == null) {
			if (this.texture != null) {
				texture = this.texture;
			}
		}

		// 現在のステージ
		int currentStage = stage;
		
		// A negative stage skips drawing and updating entirely, and animate returns false, so the
		// sprite is held idle until stage is set to zero or more.
		if (currentStage >= 0) {

			// 目標座標へ移動
			if (kind == 0) {

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// X移動があるなら移動
				if (velX != 0) {
					if (movingRight) {
						// The step is clamped so it never overshoots. Snapping to exactly endX
						// lets the == test on arrival work with floats.
						if (posX + velX * delta < endX) posX += velX * delta;
						else posX = endX;
					} else {
						if (posX - velX * delta > endX) posX -= velX * delta;
						else posX = endX;
					}
				}

				// Y移動があるなら移動
				if (velY != 0) {
					if (movingDown) {
						if (posY + velY * delta < endY) posY += velY * delta;
						else posY = endY;
					} else {
						if (posY - velY * delta > endY) posY -= velY * delta;
						else posY = endY;
					}
				}


				if (posY == endY && posX == endX) {

					// ステージ0か2なら次へ進める
					if (currentStage == 0 || currentStage == 2) {
						// Kind 0 advances only from stages 0 and 2. Stage 1 waits for stage to be
						// changed from outside, and kind 0 never returns true.
						stage++;
					}

				}


			} else if (kind == 1) {

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// X移動に移動
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Y移動に移動
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}


				if (posX == endX && posY == endY) {
					return true;
				}

			} else if (kind == 2) {

				// 滑らかにスケーリング

				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				scale += 1.0f * delta;

				// 目標スケールに到達した
				if (scale > targetScale) {
					scale = targetScale;
					stage++;
				}

			} else if (kind == 

					3) {

				// 滑らかにスケーリング

				drawPivotTop(batch, texture, 0, 0, scale, rotation);

				if (currentStage == 0) {
					// 大きくなる
					scale += 1.5f * delta;

					if (scale >= 1.1f) {
						scale = 1.1f;
						stage++;
					}

				} else if (currentStage == 1) {
					// 小さくなる
					scale -= 1.0f * delta;

					if (scale < 0.9f) {
						scale = 0.9f;
						stage++;
					}
				} else if (currentStage == 2) {							
					// 少し大きくなる
					scale += 0.5f * delta;

					if (scale > 1.0f) {
						scale = 1.0f;
						stage++;
					}
				}

				// 回転
				if (rotation < targetRotation) {

					rotation += 80.0f*delta;

					if (rotation >= targetRotation) {
						rotation = targetRotation;
					}


				} else if (rotation > targetRotation){
					rotation -= 80.0f*delta;			

					if (rotation <= targetRotation) {
						rotation = targetRotation;
					}
				}

			} else if (kind == 4) {

				if (currentStage != 0) {
					return true;
				} else {
					// 滑らかにスケーリング・回転

					drawPivotTop(batch, texture, 0, 0, scale, rotation);

					scale -= 2.0f * delta;

					// 最小まで到達したらステージを進める
					if (scale < 0.3f) {
						scale = 0.3f;
						stage++;
					}
				}

			} else if (kind == 5) {

				if (currentStage == 0) {


					// スケールに応じた色
					float tint = scale / targetScale;
					batch.setColor(tint,tint,tint,tint); // 色設定

					// The second setBlendFunction call puts back GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, the pair every other branch leaves in
					// place, so later draws are not affected.
					batch.setBlendFunction(GL20.GL_SRC_COLOR, GL20.GL_ALPHA);

					drawPivotTop(batch, texture, 0, 0, scale, rotation);

					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					// The particle fades in as the sprite darkens. With scale 0.75 and targetScale
					// 1, the sprite tint is 0.75 and the particle alpha is 0.25.
					batch.setColor(1,1,1, 1.0f - scale / targetScale);

					drawPivotTop(batch, Assets.particles[0], 0, 50, 1, 0);

					// The colour is reset so later draws in the same batch are not tinted.
					batch.setColor(1,1,1,1); // 色設定

					scale -= 0.5f * delta;


					// 最小まで到達したらステージを進める
					if (scale < 0.5f) {
						scale = 0.5f;
						stage++;
					}
				}

			} else if (kind == 6) {

				// 滑らかにスケーリング・回転
				batch.setColor(1,1,1, alpha); // 色設定
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);
				batch.setColor(1,1,1,1); // 色設定

				if (currentStage == 0) {

					// まだ拡大中である
					scale += 1.1f * delta;

					// 最大まで到達したらステージを進める
					if (scale >= 1.0f) {
						scale = 1.0f;
						stage++;
					}

				} else if (currentStage == 1) {

					// まだフェードアウト中である
					alpha -= 1.0f * delta;

					// 退場して次へ
					if (alpha < 0.1f) {
						stage++;
						return true;
					}


				}

				// 回転
				if (rotation < targetRotation) {

					rotation += 500.0f*delta;

					if (rotation >= targetRotation) {
						rotation = targetRotation;
					}


				} else if (rotation > targetRotation){
					rotation -= 500.0f*delta;			

					if (rotation <= targetRotation) {
						rotation = targetRotation;
					}
				}

			} else if (kind == 7) {

				// 推移拡大
				
				drawPivotTop(batch, texture, 0, 0, scale, rotation);

				// Stages 3 and 4 switch back and forth, so scale swings between targetScale - 0.1
				// and targetScale forever and kind 7 never returns true.
				if (currentStage == 0) {
					// 大きくなる
					scale += 1.7f * delta;

					// 大きくなりすぎたら戻す
					if (scale >= targetScale + 0.1f) {
						scale = targetScale + 0.1f;
						stage++;
					}

				} else if(currentStage == 1) { // 最大まで到達したらアニメの繰り返し
					// 小さくなる
					scale -= 1.0f * delta;

					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage++;
					}
				} else if (currentStage == 2) {
					// 大きくなる
					scale += 0.5f * delta;

					if (scale > targetScale) {
						scale = targetScale;
						stage++;
					}
				} else if (currentStage == 3){
					// 小さくなる
					scale -= 0.2f * delta;
					
					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage = 4;
					}
				} else if(currentStage == 4){
					
					// 大きくなる
					scale += 0.2f * delta;
					
					if(scale >= targetScale){
						scale = targetScale;
						stage = 3;
					}
				}
			} else if (kind == 8) {

				// エフェクトを描く
				effectPlayer.advance(delta, 13, true);
				effectPlayer.drawFrame(batch, (int)posX, (int)posY, scale);

				if (currentStage == 0) {
					
					// 大きくなる
					scale += 1.0f * delta;

					// 目標スケールに到達したら止める
					if (scale >= targetScale) {
						scale = targetScale;
						stage++;
					}
				}
				
				// X移動があるなら移動
				if (velX != 0) {
					if (movingRight) {
						if (posX + velX * delta < endX) posX += velX * delta;
						else posX = endX;
					} else {
						if (posX - velX * delta > endX) posX -= velX * delta;
						else posX = endX;
					}
				}

				// Y移動があるなら移動
				if (velY != 0) {
					if (movingDown) {
						if (posY + velY * delta < endY) posY += velY * delta;
						else posY = endY;
					} else {
						if (posY - velY * delta > endY) posY -= velY * delta;
						else posY = endY;
					}
				}

				if (posX == endX && posY == endY) {
					return true;
				}

			} else if (kind == 9) {

				// 回転拡大

				// オブジェクトを描く
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				// 回転演出 (velXを回転速度として使う)
				if (rotation < targetRotation) {
					
					// velX starts at the constructor value and then works as a spin speed. It
					// speeds up by 600 per second up to 600 while rotation is under 720. Within
					// 1080 of the target it slows by about 166.5 per second, down to a floor of 6.
					if (rotation < 720.0f && velX < 600.0f) {
						velX += 600.0f * delta;
						if (velX > 600.0f) {
							velX = 600.0f;
						}
					} else if (rotation > targetRotation-1080.0f && velX > 6.0f){
						// 減速する
						velX -= 999/6.0f * delta;
						if (velX < 6.0f) {
							velX = 6.0f;
						}
					}
					
					rotation += velX * delta;
					if(rotation > targetRotation) rotation = targetRotation;
					
				} else {
					
					// 回転が終了なら進める
					if(currentStage == 1){
						// Reaching the target only ends the animation once stage is 1. At stage 0
						// the sprite keeps drawing at its final angle.
						stage++;
						return true;
					}
				}

			} else if (kind == 10) {

				/// 跳ねる

				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				if (currentStage == 0) {


					// Each stage moves only from the matching side of its limit. Starting at or
					// below endY leaves stage 0 with nothing to do, so the bounce never begins.
					if (posY < endY) {
						posY += velY * delta;
						// ターゲット到達
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else if (currentStage == 1){

					// The bounces shrink: up 80 at 0.6 of velY, down at 0.4, up 40 at 0.2, down at
					// 0.15, and then the sprite finishes.
					if (posY >= endY - 80) {
						posY -= velY * 0.6f * delta;
						if (posY <= endY - 80) {
							posY = endY - 80;
							stage++;
						}
					}

				} else if (currentStage == 2){

					if (posY < endY) {
						posY += velY * 0.4f * delta;
						// ターゲット到達
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else if (currentStage == 3) {
					if (posY >= endY - 40) {
						posY -= velY * 0.2f * delta;
						if (posY <= endY - 40) {
							posY = endY - 40;
							stage++;
						}
					}
				} else if (currentStage == 4) {
					if (posY < endY) {
						posY += velY * 0.15f * delta;
						// ターゲット到達
						if (posY >= endY) {
							posY = endY;
							stage++;
						}
					}
				} else {
					return true;
				}

			} else if (kind == 11) {

				// 跳ね上がって消える演出

				batch.setColor(1,1,1, alpha); // 色設定

				if (texture == null) {
					drawPivotCenter(batch, this.texture, 0, 0, scale, 0);
				} else {
					drawPivotCenter(batch, texture, 0, 0, scale, 0);
				}

				batch.setColor(1,1,1,1); // 色設定

				// 上昇
				posY -= 80.0f * delta;

				// 滑らかにスケーリング
				if (scale < targetScale) {
					scale += 1.0f * delta;

					// 目標スケールに到達した
					if (scale > targetScale) {
						scale = targetScale;
					}
				}

				// 大きくなりきったら消える
				if (alpha > 0.0f && scale == targetScale) {
					alpha -= 1.5f * delta;

					// 完全に消えた
					if (alpha <= 0) {
						alpha = 0;
						return true;
					}
				}
				
			} else if(kind == 12){
				
				// 縮小しつつ回転
				
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				// Scale shrinks only from above 1. At 1 or below the sprite keeps spinning and
				// never returns true.
				if(scale > 1.0f){
					
					scale -= 0.8f * delta;
					
					if(scale <= 1.0f){
						scale = 1.0f;
						return true;
					}
					
				}
				
				rotation += 500f * delta;
				
			} else if(kind == 13){
				
				// 消滅 滑らかにスケーリングしながら消えていく
				
				if(scale > 0.1f){
					
					// 色設定
					batch.setColor(1,1,1, alpha); 

					drawPivotCenter(batch, texture, 0, 0, scale, 0);
					
					batch.setColor(1,1,1,1);
					scale -= 2.5f * delta;
					// Fading starts only below half size. From scale 1 the sprite ends after about
					// 0.36 s.
					if(scale < 0.5f){
						alpha -= 2.0f * delta;
					}
				}
				
				if(scale <= 0.1f){
					return true;
				}
				
			} else if(kind == 14) {
				
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);
				
				if (currentStage == 0) {
					// 大きくなる
					scale += 1.7f * delta;

					// 大きくなりすぎたら戻す
					if (scale >= targetScale + 0.1f) {
						scale = targetScale + 0.1f;
						stage++;
					}

				} else if(currentStage == 1) {
					// 小さくなる
					scale -= 1.0f * delta;

					if (scale < targetScale - 0.1f) {
						scale = targetScale - 0.1f;
						stage++;
					}
				} else if (currentStage == 2) {
					// 大きくなる
					scale += 0.5f * delta;

					if (scale >= targetScale) {
						scale = targetScale;
						stage++;
					}
				} else if(currentStage == 3){
					
					// 待機 (targetRotationをタイマーとして使う)
					targetRotation += 50.0f * delta;
					// The pause lasts 50 / 50 = 1 second. targetRotation is not reset, so it stays
					// at 50 or more afterwards.
					if(targetRotation >= 50.0f){
						stage++;
					}
					
				} else {
					return true;
				}
			
				
			} else if(kind == 15){
			
				// 加算合成で回転する粒子を描く
				if(variant == 15){
					
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					// One full turn, counter-direction, every 2000 of elapsedTime, truncated to
					// whole degrees. For example, 500 gives about 90.05, so -90.
					drawPivotCenter(batch, Assets.particles[4], 0, 0, 0.38f, -(int)((Assets.elapsedTime % 2000) / 1999.0f * 360.0f));
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
				}
				
						
				
				// 効果を描く
				drawPivotCenter(batch, texture, 0, 0, scale, 0);
				
				
				if(variant == 12){
					
					effectPlayer.advance(delta, 15, false);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX - 10, (int)posY, 0.5f, 0.0f);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX + 10, (int)posY, 0.5f, 180.0f);
					
				} else if (variant == 13){
					
					effectPlayer.advance(delta, 15, false);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX, (int)posY - 10, 0.5f, 90.0f);
					effectPlayer.drawFrameWithRotation(batch,  (int)posX, (int)posY + 10, 0.5f, 270.0f);
					
				}
				
				// X移動に移動
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Y移動に移動
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}


				if (posX == endX && posY == endY) {
					return true;
				}
				
			} else if(kind == 16){
				
				// 十字回転
				
				drawPivotCenter(batch, texture, 0, 0, 1.5f, rotation);
				
				// Stage 0 only draws. Stage 2 uses targetRotation as a 0.5 s pause timer and
				// resets it to 0 afterwards.
				if(currentStage == 1){
					
					rotation += 300.0f*delta;
					if(rotation >= 130.0f){
						stage++;
					}
					
				} else if(currentStage == 2){
					
					targetRotation += 100.0f*delta;
					if(targetRotation >= 50.0f){
						targetRotation = 0;
						stage++;
					}
					
				} else if(currentStage == 3){
					
					rotation += 400.0f*delta;
					if(rotation >= 360.0f){
						rotation = 0.0f;
						stage++;
						return true;
					}
					
				}
				
			} else if(kind == 17){
				
				// 滅拡大
				batch.setColor(1,1,1, alpha); // 色設定

				// 非常に滑らかにスケーリング
				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				batch.setColor(1,1,1,1); // 色設定

				// 広がりながら消える
				scale += 1.6f*delta;
				// Scale and alpha change at the same rate. From alpha 1 the sprite ends after
				// about 0.62 s.
				alpha -= 1.6f*delta;
				if(alpha <= 0.01f) {
					return true;
				}
			} else if(kind == 18){
				
				// 回転滅
				batch.setColor(1,1,1, alpha); // 色設定

				// 非常に滑らかにスケーリング
				drawPivotCenter(batch, texture, 0, 0, scale, rotation);

				batch.setColor(1,1,1,1); // 色設定

				scale += 2.0f*delta;
				rotation += 500.0f*delta;
				if(scale >= targetScale){
					scale = targetScale;
					alpha -= 1.0f * delta;
					if(alpha <= 0) return true;
				}
				
			} else if(kind == 19){
				
				// フェードアウト
				batch.setColor(1,1,1, alpha); // 色設定

				// 等倍で描く
				drawPivotCenter(batch, texture, 0, 0, 1.0f, 0);

				batch.setColor(1,1,1,1); // 色設定

				// Here scale works only as a timer, since drawing always uses scale 1.0. Fading
				// starts once scale reaches targetScale.
				scale += 4.0f*delta;
				if(scale >= targetScale){
					scale = targetScale;
					alpha -= 1.0f * delta;
					if(alpha <= 0) return true;
				}
				
			} else if(kind == 20){
				
				// エフェクト再生
				if(effectPlayer.drawAndAdvance(batch, (int)posX, (int)posY, delta, false) == 5) return true;
				
			} else if(kind == 21){
				
				// 目標へ飛ばす。到着したら待ってから終わる
				if(posX == endX && posY == endY){
					
					// After arrival, alpha is reused as a wait timer and the sprite is no longer
					// drawn. Starting at 1 and rising 5 per second, it passes 10 after about 1.8
					// s.
					alpha += 5.0f * delta;
					return alpha > 10; // αが10超えたら終わる
				}
				
				drawPivotCenter(batch, texture, 0, 0, scale, 0);

				// X移動に移動
				posX += velX * delta;
				if (velX > 0 && posX > endX) {
					posX = endX;
				}
				if (velX < 0 && posX < endX) {
					posX = endX;
				}

				// Y移動に移動
				posY += velY * delta;
				if (velY > 0 && posY > endY) {
					posY = endY;
					return false;
				}
				if (velY < 0 && posY < endY) {
					posY = endY;
				}
				
			} else if(kind == 22){
				
				// フェードイン・待機・フェードアウト
				
				batch.setColor(1,1,1, alpha); // 色設定

				// 等倍で描く
				drawPivotCenter(batch, texture, 0, 0, 1, 0);

				batch.setColor(1,1,1,1); // 色設定
				
				if(currentStage == 0){ // フェードイン
					// Fade-in takes 0.2 s, the wait takes 2 s (0.5 per second up to 1.0), and
					// fade-out takes 1 s. The wait assumes targetRotation starts at 0.
					alpha += 5f* delta;
					if(alpha >= 1.0f){
						alpha = 1.0f;
						stage++;
					}
				} else if (currentStage == 1){ // しばし待つ
					targetRotation += delta * 0.5f;	// タイマー流用
					if(targetRotation >= 1.0f){
						stage++;
					}
				} else if (currentStage == 2) { //フェードアウト
					alpha -= delta*1f;
					if(alpha <= 0) {
						alpha = 0;
						stage++;
					}
				} else {
					return true;
				}
				
			}
		}

		// Kinds with no matching branch, and every frame that has not finished, end here as not
		// finished.
		return false;
	}


	/** X座標 */
	public float posX;
	/** Y座標 */
	public float posY;
	/** ステージ（行動遷移） */
	public int stage;
	/** 行動タイプ（内容）*/
	public int kind;
	/** 行動バリエーション */
	public int variant;
	/** 終了X座標 */
	private float endX;
	/** 終了y座標 */
	private float endY;
	/** スケール */
	private float scale = 1.0f;
	/** 目標スケール */
	private float targetScale = 1.0f;
	/** 表示不透明度 */
	private float alpha = 1.0f;
	/** 表示角度 */
	private float rotation;
	/** 終点角度 */
	private float targetRotation;
	/** X移動速度 */
	private float velX;
	/** Y座標移動速度 */
	private float velY;
	/** X(横)移動判定用 */
	private boolean movingRight = false;
	/** Y（縦）移動判定用 */
	private boolean movingDown = false;
	/** テクスチャ */
	private TextureRegion texture;
	/** エフェクト再生 */
	private FrameAnimation effectPlayer;

	/** 開始時X座標 */
	private float startX;
	/** 開始時Y座標 */
	private float startY;

}
