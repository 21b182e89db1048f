package com.renralia.api;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * アプリケーション API<br>
 * サウンド関連
 * 
 */
public class ApiMediaMgr implements MediaPlayer.OnCompletionListener
{
	// SE用プレイヤーを定義
	private static MediaPlayer soundplayer = null;

	// BGM用プレイヤーを定義
	private static MediaPlayer menuModeBGMPlayer = null;
	private static String menuBGM = "";

	/**
	 * SE再生処理
	 * 
	 * @param context
	 *            コンテキスト
	 * @param baseName
	 *            ファイル名
	 * @throws IOException 
	 */
	public static void startSoundEffect(Context context, String baseName) throws IOException
	{
		// The extension is dropped the same way saveFileData does, so effects saved through it are
		// found. startMenuModeBGM opens its name unchanged.
		final int index = baseName.indexOf(".");
		String storedName = baseName;
		if (index != -1)
		{
			storedName = storedName.substring(0, index);
		}
		// プレイヤー作成
		soundplayer = new MediaPlayer();

		try
		{
			// ファイルのパスをセット
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			try (FileInputStream in = context.openFileInput(storedName))
			{
				soundplayer.setDataSource(in.getFD());
			}
			soundplayer.prepare();
			// 再生開始
			soundplayer.start();
			

			// 再生完了時のリスナー
			soundplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// After release the player cannot be used again, though soundplayer still
					// refers to it.
					mp.stop();
					mp.reset();
					mp.release();
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			soundplayer.release();
			throw e;
		}
		catch (IllegalStateException e)
		{
			soundplayer.release();
			throw e;
		}
		catch (FileNotFoundException e)
		{
			soundplayer.release();
			throw e;
		}
		catch (IOException e)
		{
			soundplayer.release();
			throw e;
		}
	}

	/**
	 * 再生完了時の処理（何もしない）
	 */
	@Override
	public void onCompletion(MediaPlayer aMediaPlayer)
	{

	}	
	
	/**
	 * MENU BGM再生処理
	 * 
	 * @param context
	 *            コンテキスト
	 * @param baseName
	 *            ファイル名
	 * @throws IOException 
	 */
	public static void startMenuModeBGM(Context context, String baseName) throws IOException
	{
		if (baseName == null || baseName.equals(""))
		{
			// BGM停止
			stopMenuModeBGM();
		}
		else if (!menuBGM.equals(baseName))
		{
			stopMenuModeBGM();

			// プレイヤー作成
			if (getMenuModeBGMPlayer() == null)
			{
				setMenuModeBGMPlayer(new MediaPlayer());
			}

			try
			{
				// ファイルのパスをセット
				// The player keeps its own copy of the descriptor, so the stream is closed at once.
				try (FileInputStream in = context.openFileInput(baseName))
				{
					getMenuModeBGMPlayer().setDataSource(in.getFD());
				}
				getMenuModeBGMPlayer().prepare();
				// 再生完了時のリスナー
				getMenuModeBGMPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// Restarting on completion makes the BGM loop. stopMenuModeBGM removes
						// this listener first so stopping does not restart it.
						mp.start();
					}
				});

				// 再生開始
				getMenuModeBGMPlayer().start();

				// 再生しているBGM名を保持
				menuBGM = baseName;
			}
			catch (IllegalArgumentException e)
			{
				// Each failure releases the half-prepared player before rethrowing.
				stopMenuModeBGM();
				throw e;
			}
			catch (IllegalStateException e)
			{
				stopMenuModeBGM();
				throw e;
			}
			catch (FileNotFoundException e)
			{
				stopMenuModeBGM();
				throw e;
			}
			catch (IOException e)
			{
				stopMenuModeBGM();
				throw e;
			}
		}
		System.gc();
	}

	/**
	 * MENU BGM停止処理
	 */
	public static void stopMenuModeBGM()
	{
		// 音楽が流れている場合は終了させる
		if (menuModeBGMPlayer != null)
		{
			menuModeBGMPlayer.setLooping(false);
			menuModeBGMPlayer.setOnCompletionListener(null);
			menuModeBGMPlayer.pause();
			menuModeBGMPlayer.stop();
			menuModeBGMPlayer.reset();
			menuModeBGMPlayer.release();
			// The player is unusable after release, so the field and the stored name are cleared
			// together.
			menuModeBGMPlayer = null;
			menuBGM = "";
			System.gc();
		}
	}

	/**
	 * MenuModeBGMPlayerを取得
	 */
	public static MediaPlayer getMenuModeBGMPlayer()
	{
		return menuModeBGMPlayer;
	}

	/**
	 * MenuModeBGMPlayerをセット
	 * 
	 * @param menuModeBGMPlayer
	 */
	public static void setMenuModeBGMPlayer(MediaPlayer menuModeBGMPlayer)
	{
		ApiMediaMgr.menuModeBGMPlayer = menuModeBGMPlayer;
	}
}
