/*
 * Runs a lander game on a full-screen canvas. A thread started in the constructor loops in run():
 * under this object's lock it reads the held key, steps physics and collisions in updateGame, and
 * moves on to the next level, then repaints synchronously. menu.slideFrames gates play: paint
 * shows the menu until it reaches -1, then builds a LevelView and calls restartGame. Each level
 * opens with a tilemap.timeleft countdown; at 0, startNewGame rebuilds the map and item layers and
 * loadStage places hazards, markers and the start. keyPressed and keyReleased mainly store keyCode
 * and flags that updateInput reads each frame.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {

	/* ================================================================== */
	/*  Fields                                                              */
	/* ================================================================== */

	// =========================================================================
	// Engine Objects
	// =========================================================================

	/** Main tile map renderer */
	LevelView tilemap;

	/** Thread for game loop */
	Thread gmain;

	// =========================================================================
	// Camera State
	// =========================================================================

	/** Player starting position of the current level */
	int start_position_x, start_position_y;

	/** Elapsed play time, read from the timer on each frame */
	int elapsedSeconds, elapsedMinutes;

	/* For keyboard inputs */
	int keyCode = 0;

	/** Main canvas dimensions */
	int width, height;

	/** Camera offset (top-left corner of the view) */
	int camera_position_set_x, camera_position_set_y;

	// =========================================================================
	// Player Control
	// =========================================================================

	/** Player velocity */
	int player_speed_x, player_speed_y;

	/**
	 * Only ever set to 0 in this class, by resetLevel and loadStage.
	 */
	int player_left_right;

	/** Player world position */
	int player_position_x, player_position_y;

	/** Player x before the current move */
	int player_previous_x;

	// =========================================================================
	// Animation / Gameplay State
	// =========================================================================

	/**
	 * Lander frame, target frame, crash state (0 flying, 1 crashed, 2 exploding)
	 * and a counter that is only reset
	 */
	int refresh, animate8, crashState, animate5;

	/** Collectables still left on the map */
	int itemsLeft;

	/** 1 while the menu is shown */
	int input;

	/** Settings handed over by the application: sound and vibra, 0 on and 1 off */
	byte soundMode;
	byte vibrationMode;

	/** Flame animations */
	Sparkle[] flames = new Sparkle[10];

	/** Trap blocks */
	RowAnimation[] traps = new RowAnimation[4];

	/** Landing and exit cells */
	CellMarker[] markers = new CellMarker[2];

	/** Map effects updated every frame */
	ScrollEffect[] scrollEffects = new ScrollEffect[4];

	/** Collectable item layers */
	BonusSprite bonusLayer1;
	BonusSprite2 bonusLayer2;
	EnergyDrainSprite bonusLayer3;

	/** Number of active flames, traps and map effects */
	int flameCount, trapCount, scrollEffectCount;

	// =========================================================================
	// Level & Progress
	// =========================================================================

	/** Current level number */
	int Level = 0;

	/** Hits left before the lander is destroyed */
	int lives;

	/** Fuel; each thrust uses one unit */
	int fuel;

	// =========================================================================
	// Level Data
	// =========================================================================

	/** 6 map file names */
	static String[] map_file = {
			"/lc_m1.map", "/lc_m2.map", "/lc_m3.map",
			"/lc_m4.map", "/lc_m5.map", "/lc_m6.map"
	};

	/** Per-level map widths in tiles */
	byte[] map_width = {0x30, 0x28, 0x40, 0x28, 0x5A, 0x20};

	/** Per-level map heights in tiles */
	byte[] map_height = {
			0x20, 0x40, 0x38, 0x40, 0x28, 0x78
	};

	// =========================================================================
	// Input / Control
	// =========================================================================

	/** Menu screen */
	MenuScreen menu;

	/** Elapsed time tracker */
	ElapsedTimer controller;

	/** Application instance */
	landercolor owner;

	/** Text renderer */
	FontRenderer textRenderer;

	/** Set once the level is finished (landed or escaped) */
	int dead = 0;

	/** Frames since the level was finished */
	int deathCount = 0;

	/** Sound player */
	SoundPlayer sound;

	/** Vibrator */
	VibrationController effects;

	/** Pause flag */
	int paused = 0;

	/** Game Texts*/
	GameText settings;

	/** Message text */
	String message;

	/** 1 while a cheat code is being typed */
	int cheatMode = 0;

	/** Cheat index */
	int cheatIndex = 0;

	/** Cheat mode unlocked */
	int cheatUnlocked = 0;

	/* ================================================================== */
	/*  Constructor                                                         */
	/* ================================================================== */
	public GameScreen(landercolor owner, byte soundMode, byte vibrationMode) {
		// The canvas size is read once and reused for camera clamping, level views and message
		// placement.
		this.width = getWidth();
		this.height = getHeight();

		this.owner = owner;

		// Starts in menu mode; paint clears it once the menu slide has reached -1.
		input = 1;

		// Initialize game settings
		settings = new GameText();

		this.soundMode = soundMode;
		this.vibrationMode = vibrationMode;

		controller = new ElapsedTimer();
		sound = new SoundPlayer(SoundPlayer.soundOn, this.soundMode);
		effects = new VibrationController(this.vibrationMode);
		textRenderer = new FontRenderer();
		menu = new MenuScreen(this.width, this.height, this.owner, this);
		// Sound 1 started here is stopped by restartGame when the game begins.
		sound.playExclusive(1, 10);

		// The thread starts last because run() reads menu from its first pass, so menu must
		// already exist.
		gmain = new Thread(this);
		gmain.start();
		System.gc();
	}

	public void onRestart() {

	}


	/**
	 * Acts on keyCode once per frame. A held key keeps its code until keyReleased clears it, so
	 * thrust repeats every frame, while select and menu moves overwrite it with 255, which matches
	 * no case, so they fire once per press. Thrust costs one fuel unless a crash is under way.
	 */
	public void updateInput() {
		switch (keyCode) {
			default:
				break;

			case -7: // Right soft key
			case -5: // Nokia joystick centre
			case 53: // Keyboard
				// Selection works only while the menu is fully shown (slideFrames 0) or over the
				// pause overlay.
				if (menu.slideFrames == 0 || paused == 1) {
					if (menu.menuState != 0) {
						menu.showMenu();
					} else {
						menu.activate();
					}
				}
				keyCode = 0xFF;
				break;

			// Pausing also stops the elapsed timer; run skips updateGame while paused is 1 and
			// paint draws the pause overlay.
			case -6:
				paused = 1;
				controller.pause();
				keyCode = 0xFF;
				break;

			case -2: // Scroll down
			case 56: // Keyboard down
				// slideFrames is negative only during play, so this branch pushes the lander down
				// while playing and otherwise scrolls the menu. The downward push needs fuel but
				// uses none.
				if (paused != 1 && menu.slideFrames != 0) {
					if (fuel > 0) player_speed_y += 2;
					break;
				}
				menu.scrollDown();
				if (menu.menuState == 0) {
					menu.moveDown();
					keyCode = 255;
				}
				break;

			case -1: // Scroll up
			case 50: // Keyboard up
				if (paused != 1 && menu.slideFrames != 0) {
					if (fuel > 0) {
						// Thrust is stronger when already rising fast: from -7 or faster it
						// becomes -11, otherwise -9. Gravity in updateGame then adds 1, so -9
						// becomes -8 and moves the lander up 2 px that frame (-8 >> 2).
						if (player_speed_y <= -7) {
							player_speed_y = -11;
						} else {
							player_speed_y = -9;
						}
						if (crashState == 0) {
							fuel--;
							// Starts the upward flame at frame 1 unless it is already showing;
							// with animate8 at 2, updateGame flips refresh between 1 and 2 each
							// frame.
							if (refresh != 1 && refresh != 2) refresh = 1;
							animate8 = 2;
						}
					}
					break;
				}
				menu.scrollUp();
				if (menu.menuState == 0) {
					menu.moveUp();
					keyCode = 255;
				}
				break;

			case -3: // Left
			case 52: // Keyboard left
				// Sideways thrust checks only pause and fuel, not the menu state.
				if (paused == 1 || fuel <= 0) {
					break;
				}
				// Same boost rule as vertical thrust. updateGame first decays -8 to -7 and then
				// halves it, and the arithmetic shift rounds down, so the lander moves -4 px.
				if (player_speed_x <= -7) {
					player_speed_x = -10;
				} else {
					player_speed_x = -8;
				}
				if (crashState == 0) {
					fuel--;
					if (refresh != 5 && refresh != 6) refresh = 5;
					animate8 = 6;
				}
				break;

			case -4: // Right
			case 54: // Keyboard right
				if (paused == 1 || fuel <= 0) {
					break;
				}
				if (player_speed_x >= 7) {
					player_speed_x = 10;
				} else {
					player_speed_x = 8;
				}
				if (crashState == 0) {
					fuel--;
					// Right thrust animates frames 3 and 4, and left thrust frames 5 and 6, in the
					// same way as upward thrust.
					if (refresh != 3 && refresh != 4) refresh = 3;
					animate8 = 4;
				}
				break;
		}
	}

	/**
	 * Centres the view on the 24 px lander, then clamps it to the level. With a 176 px wide view,
	 * player x 100 gives 100 - 88 + 12 = 24. The lower bound is applied first, so on a level
	 * smaller than the view plus 8 px the upper bound wins and the offset can go negative.
	 */
	public void clampCamera() {
		camera_position_set_x = player_position_x - width / 2 + 12;
		if (camera_position_set_x < 0)
			camera_position_set_x = 0;
		if (camera_position_set_x > tilemap.level_size_w - width - 8)
			camera_position_set_x = tilemap.level_size_w - width - 8;
		camera_position_set_y = player_position_y - height / 2 + 12;
		if (camera_position_set_y < 0)
			camera_position_set_y = 0;
		if (camera_position_set_y > tilemap.level_size_h - height - 8)
			camera_position_set_y = tilemap.level_size_h - height - 8;
	}

	/**
	 * One physics step, run only while playing and unpaused. It animates hazards, applies trap
	 * pushes, moves the lander with friction and gravity, handles hits, and steps the lander and
	 * crash animations. refill records that a trap pushed during this frame, which raises the fall
	 * speed cap from 11 to 15.
	 */
	public void updateGame() {
		int refill = 0;
		// Out of fuel while flying, the lander shows its plain frame.
		if (fuel == 0 && crashState == 0) {
			refresh = 0;
			animate8 = 0;
		}

		for (int i = 0; i < flameCount; ++i) {
			flames[i].update();
		}

		for (int i = 0; i < scrollEffectCount; ++i) {
			scrollEffects[i].render();
		}

		// A trap acts only while one of the lander's probe points (x+4 or x+20 across, y+4 or y+16
		// down) lies in its box, which spans canvasHeight across from pixelX and width upward from
		// pixelY. If both x probes or both y probes are outside, the trap is asked to stop.
		// advance() runs every frame either way.
		for (int i = 0; i < trapCount; ++i) {
			if ((player_position_x + 4 < traps[i].pixelX + 1 || player_position_x + 4 > traps[i].pixelX - 1 + traps[i].canvasHeight) && (player_position_x + 20 < traps[i].pixelX + 1 || player_position_x + 20 > traps[i].pixelX - 1 + traps[i].canvasHeight) || (player_position_y + 4 > traps[i].pixelY + 4 || player_position_y + 4 < traps[i].pixelY - traps[i].width) && (player_position_y + 16 > traps[i].pixelY + 4 || player_position_y + 16 < traps[i].pixelY - traps[i].width)) {
				traps[i].requestStop();
			} else if (traps[i].update()) {
				// When a trap fires, it pushes the lander down by 7 speed units.
				player_speed_y += 7;
				refill = 1;
			}

			traps[i].advance();
		}

		if (crashState == 0) {
			// The position and speeds from before this step are kept so that a hit can rewind to
			// them.
			player_previous_x = player_position_x;
			int oldY = player_position_y;
			int oldSpeedX = player_speed_x;
			int oldSpeedY = player_speed_y;
			// Sideways speed decays by 1 toward 0 each frame, and gravity adds 1 to the vertical
			// speed.
			if (player_speed_x > 0) {
				--player_speed_x;
			}

			if (player_speed_x < 0) {
				++player_speed_x;
			}

			++player_speed_y;
			if (refill == 0) {
				if (player_speed_y > 11) {
					player_speed_y = 11;
				}
			} else if (player_speed_y > 15) {
				player_speed_y = 15;
			}

			// Speeds are in sub-pixel units: x moves by speed >> 1 and y by speed >> 2, so a fall
			// at the cap of 11 moves 2 px a frame and one at 15 moves 3 px. The vertical move is
			// skipped when checkCollision returns nonzero for the new position.
			player_position_x += player_speed_x >> 1;
			if (checkCollision(player_position_y, player_speed_y >> 2) == 0) {
				player_position_y += player_speed_y >> 2;
			}
			// Keeps the 24 px lander inside the level bounds.
			if (player_position_x < 0) {
				player_position_x = 0;
			}
			if (player_position_x > tilemap.level_size_w - 24) {
				player_position_x = tilemap.level_size_w - 24;
			}
			if (player_position_y < 0) {
				player_position_y = 0;
			}
			if (player_position_y > tilemap.level_size_h - 24) {
				player_position_y = tilemap.level_size_h - 24;
			}

			// Hit: bounce back from the previous position
			if (checkCrash() != 0) {
				sound.playExclusive(5, 1);
				effects.vibrate(100, 100);
				// Each hit costs a life; when lives reach 0, the crash sequence starts further
				// down in this same call.
				lives--;
				if (lives == 0) {
					crashState = 1;
				}
				// Rewinds to the position before the move, nudged back by a sixteenth of the old
				// speed, and reverses half the old speed. Falling at 11 gives no nudge (11 >> 4 =
				// 0) and a new speed of -5.
				player_position_y = oldY - (oldSpeedY >> 4);
				player_position_x = player_previous_x - (oldSpeedX >> 4);
				player_speed_x = -(oldSpeedX >> 1);
				player_speed_y = -(oldSpeedY >> 1);
			}
			// The camera follows only while flying and stays still during the crash sequence.
			clampCamera();
			// Steps the frame toward animate8, then swings back by one, so with animate8 at 4
			// refresh runs 3, 4, 3, 4.
			if (refresh < animate8) {
				refresh++;
			} else if (refresh != 0) {
				refresh = animate8 - 1;
			}
		}

		// Crash start: explosion frames begin at 7, and the next block adds 1 in the same call.
		// Frames then run 8 and 9, and on the third frame refresh reaches 10, so resetLevel
		// restores the start position, lives and fuel.
		if (crashState == 1) {
			refresh = 7;
			crashState = 2;
			sound.playExclusive(4, 1);
			effects.vibrate(100, 500);
		}

		if (crashState == 2) {
			refresh++;
			if (refresh == 10) {
				resetLevel();
			}
		}
	}

	/** Returns 1 if the tile blocks the lander; tiles outside the map count as blocking. */
	public int checkTile(int tileX, int tileY) {
		if (tileX >= 0 && tileY >= 0 && tileX < tilemap.mapWidth && tileY < tilemap.mapHeight) {
			int tile = tilemap.level_map[tileX + tileY * tilemap.mapWidth];
			// level_map entries are read as signed bytes; adding 256 turns negatives back into ids
			// 128 to 255.
			if (tile < 0) {
				tile += 256;
			}
			// The listed ids and ranges are the tiles the lander may overlap; every other id
			// blocks.
			if (tile != 131 && tile != 133 && (tile < 154 || tile > 159) && (tile < 170 || tile > 175) && (tile < 186 || tile > 191)
					&& (tile < 148 || tile > 149) && (tile < 164 || tile > 165) && (tile < 180 || tile > 181)
					&& (tile < 103 || tile > 106) && (tile < 108 || tile > 109) && tile != 111 && tile != 138
					&& (tile < 140 || tile > 141) && tile != 143 && tile != 126 && tile != 123) {
				return 1;
			}
			return 0;
		}
		return 1;
	}

	/** Returns 1 if the lander touches a visible flame or a blocking tile. */
	public int checkCrash() {
		int hit = 0;
		// A flame hits only while visible. One of the lander's x probes (x+4, x+20) must be inside
		// its width, trimmed by 1 px on each side, and one of its y probes (y+4, y+16) must be
		// inside its height. The loop stops at the first hit.
		for (int i = 0; i < flameCount && hit == 0; i++) {
			if ((player_position_x + 4 >= flames[i].x + 1 && player_position_x + 4 <= flames[i].x - 1 + flames[i].width
					|| player_position_x + 20 >= flames[i].x + 1 && player_position_x + 20 <= flames[i].x - 1 + flames[i].width) && (player_position_y + 4
					>= flames[i].y && player_position_y + 4 <= flames[i].y + flames[i].height
					|| player_position_y + 16 >= flames[i].y && player_position_y + 16 <= flames[i].y + flames[i].height) && flames[i].visible) {
				hit = 1;
			}
		}
		if (hit != 0) {
			return 1;
		}
		// With no flame hit, a single tile probe at the lander's centre decides. Tiles are 8 px,
		// so position (100, 200) tests tile (14, 26).
		return checkTile(player_position_x + 12 >> 3, player_position_y + 8 >> 3);
	}

	/**
	 * Asks each marker in turn about the cell under the lander's next vertical position and
	 * returns the first nonzero answer; updateGame skips the vertical move on any nonzero result.
	 * Results 2 and 3 finish the level: they set dead and the message, reset deathCount, and are
	 * returned as 1 so the lander also stops.
	 */
	public int checkCollision(int y, int dy) {
		int collision_x = player_position_x + 12 >> 3;
		// dy is already in pixels (speed >> 2), and the cell is taken 12 px below the lander's top
		// after the move.
		int collision_y = player_position_y + dy + 12 >> 3;
		int collision_dir = 0;
		int i = 0;

		while (i < 2 && collision_dir == 0) {
			// Both entries must be set for every level. itemsLeft passes the number of collectables
			// left.
			collision_dir = markers[i].markCell(collision_x, collision_y, itemsLeft);
			i++;
		}

		if (collision_dir == 2) {
			sound.playExclusive(3, 1);
			message = "landed";
			dead = 1;
			// With dead set, run stops calling updateGame from the next pass and counts deathCount
			// toward the next level, while paint slides in the message.
			deathCount = 0;
			collision_dir = 1;
		}

		if (collision_dir == 3) {
			sound.playExclusive(3, 1);
			message = "escaped";
			dead = 1;
			deathCount = 0;
			collision_dir = 1;
		}
		return collision_dir;
	}

	/**
	 * Game loop, one pass about every 10 ms plus work time: game logic under the lock, menu
	 * navigation outside it, then a synchronous repaint. It loops while gmain is non-null.
	 */
	public void run() {
		while (gmain != null) {
			Thread.yield();

			/* ==================================================== */
			/*  Game Loop / Animation Cycle                          */
			/* ==================================================== */
			// keyPressed runs on the host's event thread; its level skip takes the same lock, so it
			// never releases the map during a pass.
			synchronized (this) {
				// A negative slideFrames means the menu has slid out and a level is active.
				if (menu.slideFrames < 0) {
					if (dead == 0) {
						// timeleft -1 is normal play; any other value is the pre-level countdown,
						// which paint shows as the level background.
						if (tilemap.timeleft == -1) {
							updateInput();
							if (paused == 0) {
								updateGame();
								bonusLayer1.checkCollision();
								bonusLayer2.checkCollision();
								bonusLayer3.checkCollision();
							}
						} else {
							// At 0 the level is built, and the decrement that follows applies to
							// the new LevelView created by startNewGame.
							if (tilemap.timeleft == 0) {
								startNewGame();
								tilemap.initMapRenderer();
							}
							tilemap.timeleft--;
						}
					} else if (deathCount >= 50) {
						/* ==================================================== */
						/*  Advance to the next level                            */
						/* ==================================================== */
						if (deathCount > 65) {
							// Reached once deathCount passes 65, so the end message shows for 66
							// frames. After the last level the map is released and the menu reset,
							// and dead stays 1.
							Level++;
							if (Level > 5) {
								tilemap.release();
								menu.resetScreen();
							} else {
								dead = 0;
								tilemap.release();
								// A 30-frame countdown comes before the new level; when it reaches
								// 0, run rebuilds the map through startNewGame.
								tilemap.timeleft = 30;
								tilemap.loadLevel(Level);
								sound.playExclusive(0, 1);
							}
						}
						deathCount++;
					} else {
						deathCount++;
					}
				}
			}
			// Menu navigation runs outside the lock and only while the menu is fully shown.
			if (menu.slideFrames == 0) updateInput();

			repaint();
			// serviceRepaints returns only after pending painting is done, so each frame is drawn
			// before the next logic pass.
			serviceRepaints();
			try {
				System.gc();
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
	}

	/* ====================================================================== */
	/*  Input Events */
	/* ====================================================================== */

	public void checkCheat(int key) {
		// Compares each typed key's digit value (key - 48) with the next entry. The entry -6 ends
		// the sequence and unlocks. A wrong key ends entry mode, and the next '#' starts again
		// from the first entry.
		byte[] codes = { 4, 3, 3, 7, 7, 7, 2, 7, 7, 7, 3, -6 };
		if (key - 48 != codes[cheatIndex]) {
			cheatMode = 0;
		} else if (codes[cheatIndex] != -6) {
			cheatIndex++;
		} else {
			cheatUnlocked = 1;
		}
	}

	/**
	 * Runs on the event thread and holds the same lock as the game pass. While a code is being
	 * typed, keys go only to checkCheat and keyCode is left unchanged. Otherwise the key is stored
	 * for updateInput: '#' starts code entry, a key during the menu slide skips the slide and is
	 * swallowed as 255, and '*' pauses.
	 */
	public synchronized void keyPressed(int key) {
		if (cheatMode == 1) {
			checkCheat(key);
		} else {
			keyCode = key;
			if (key == '#') {
				cheatMode = 1;
				cheatIndex = 0;
				return;
			}

			if (menu != null && menu.slideFrames > 0) {
				menu.slideFrames = 0;
				keyCode = 255;
			}
			if (keyCode == '*') {
				paused = 1;
				controller.pause();
			}
		}
		// After unlocking, this runs on every key press, whatever the mode.
		if (cheatUnlocked == 1) {
			// Set max lives and fuel
			lives = 100;
			fuel = 200;
			// Press '7' to skip to the next level
			if (keyCode == '7' && tilemap != null && tilemap.timeleft <= 0) {

				// Refused in the menu, where no level exists, and while the pre-level countdown is
				// above 0. After the last level it wraps to the first.
				Level++;
				if (Level > 5) Level = 0;

				dead = 0;
				tilemap.release();
				tilemap.timeleft = 30;

				tilemap.loadLevel(Level);
				System.gc();
			}
		}
	}

	/**
	 * Clearing keyCode ends held thrust, since updateInput repeats it every frame. Unless a crash
	 * is under way, the lander also returns to its plain frame.
	 */
	public void keyReleased(int key) {
		keyCode = 0;
		sound.stopSound(4);
		if (crashState == 0) {
			refresh = 0;
			animate8 = 0;
		}
	}

	/* ====================================================================== */
	/*  Level Management                                                    */
	/* ====================================================================== */

	public void resetLevel() {
		// Called at the end of the crash sequence. It puts the lander back at the start with 10
		// lives and 165 fuel and revives every item, while flames, traps and effects keep their
		// current state.
		player_position_x = start_position_x;
		player_position_y = start_position_y;
		player_previous_x = start_position_x;
		player_speed_x = 0;
		player_speed_y = 0;
		player_left_right = 0;
		camera_position_set_x = 0;
		camera_position_set_y = 0;
		refresh = 0;
		animate8 = 0;
		crashState = 0;
		animate5 = 0;
		dead = 0;
		lives = 10;
		fuel = 165;
		bonusLayer1.reviveAll();
		bonusLayer2.reviveAll();
		bonusLayer3.reviveAll();
		// Only the third layer counts toward itemsLeft.
		itemsLeft = bonusLayer3.getCount();
	}

	/**
	 * Builds the current level's objects after startNewGame has made a fresh LevelView and empty
	 * item layers. The hazard arrays are reused across levels; flameCount, trapCount and
	 * scrollEffectCount bound every loop over them, so entries left from an earlier level are
	 * ignored.
	 */
	public void loadStage() {
		bonusLayer1.clear();
		bonusLayer2.clear();
		bonusLayer3.clear();
		controller.reset();
		System.gc();
		// An unknown Level leaves position and hazards as they were and only resets the shared
		// state below.
		switch (Level) {
			case 0:
				player_previous_x = 68;
				player_position_x = 68;
				player_position_y = 200;
				flameCount = 0;
				trapCount = 2;
				scrollEffectCount = 0;
				traps[0] = new RowAnimation(24, 30, tilemap.level_map, map_width[0], 6, 40, 0);
				traps[1] = new RowAnimation(24, 7, tilemap.level_map, map_width[0], 6, 32, 0);
				markers[0] = new CellMarker(9, 27, 0, 0, tilemap.level_map, map_width[0]);
				markers[1] = new CellMarker(31, 21, 1, 0, tilemap.level_map, map_width[0]);
				bonusLayer1.addSprite(312, 168);
				bonusLayer2.addSprite(264, 48);
				bonusLayer3.addSprite(256, 104);
				System.gc();
				break;
			case 1:
				bonusLayer1.addSprite(72, 352);
				bonusLayer1.addSprite(264, 80);
				bonusLayer2.addSprite(264, 232);
				bonusLayer3.addSprite(232, 456);
				bonusLayer3.addSprite(136, 264);
				player_previous_x = 52;
				player_position_x = 52;
				player_position_y = 460;
				flameCount = 2;
				trapCount = 2;
				scrollEffectCount = 0;
				flames[0] = new Sparkle(137, 32, tilemap.fireBarImage, 0, 0, 16, 64);
				flames[1] = new Sparkle(201, 32, tilemap.fireBarImage, 0, 0, 16, 64);
				traps[0] = new RowAnimation(25, 27, tilemap.level_map, map_width[1], 6, 72, 1);
				traps[1] = new RowAnimation(22, 43, tilemap.level_map, map_width[1], 8, 72, 0);
				markers[0] = new CellMarker(6, 59, 0, 0, tilemap.level_map, map_width[1]);
				markers[1] = new CellMarker(7, 21, 1, 0, tilemap.level_map, map_width[1]);
				System.gc();
				break;
			case 2:
				bonusLayer1.addSprite(200, 136);
				bonusLayer1.addSprite(200, 328);
				bonusLayer2.addSprite(360, 136);
				bonusLayer3.addSprite(24, 104);
				bonusLayer3.addSprite(296, 136);
				bonusLayer3.addSprite(80, 232);
				player_previous_x = 436;
				player_position_x = 436;
				player_position_y = 380;
				flameCount = 3;
				trapCount = 1;
				scrollEffectCount = 1;
				flames[0] = new Sparkle(169, 32, tilemap.fireBarImage, 0, 0, 16, 64);
				flames[1] = new Sparkle(169, 128, tilemap.fireBarImage, 0, 0, 16, 64);
				flames[2] = new Sparkle(296, 321, tilemap.flameImage, 0, 0, 16, 56, 1);
				traps[0] = new RowAnimation(5, 23, tilemap.level_map, map_width[2], 6, 144, 1);
				markers[0] = new CellMarker(55, 49, 0, 0, tilemap.level_map, map_width[2]);
				markers[1] = new CellMarker(5, 49, 1, 1, tilemap.level_map, map_width[2]);
				scrollEffects[0] = new ScrollEffect(54, 28, tilemap.level_map, map_width[2], 2, 3, 0);
				System.gc();
				break;
			case 3:
				bonusLayer1.addSprite(104, 232);
				bonusLayer3.addSprite(232, 40);
				bonusLayer3.addSprite(144, 160);
				bonusLayer3.addSprite(40, 296);
				bonusLayer3.addSprite(168, 424);
				bonusLayer3.addSprite(32, 408);
				bonusLayer3.addSprite(264, 232);
				player_previous_x = 100;
				player_position_x = 100;
				player_position_y = 76;
				flameCount = 3;
				trapCount = 1;
				scrollEffectCount = 1;
				flames[0] = new Sparkle(105, 416, tilemap.fireBarImage, 0, 0, 16, 64);
				flames[1] = new Sparkle(192, 121, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[2] = new Sparkle(136, 417, tilemap.flameImage, 0, 0, 16, 56, 1);
				traps[0] = new RowAnimation(20, 11, tilemap.level_map, map_width[3], 3, 126, 0);
				markers[0] = new CellMarker(13, 11, 0, 0, tilemap.level_map, map_width[3]);
				markers[1] = new CellMarker(33, 61, 1, 0, tilemap.level_map, map_width[3]);
				scrollEffects[0] = new ScrollEffect(8, 43, tilemap.level_map, map_width[3], 2, 5, 1);
				scrollEffects[0].save();
				System.gc();
				break;
			case 4:
				bonusLayer1.addSprite(368, 176);
				bonusLayer1.addSprite(376, 176);
				bonusLayer1.addSprite(456, 200);
				bonusLayer3.addSprite(360, 192);
				bonusLayer3.addSprite(232, 200);
				bonusLayer3.addSprite(680, 112);
				bonusLayer3.addSprite(584, 200);
				bonusLayer2.addSprite(256, 72);
				bonusLayer2.addSprite(552, 200);
				player_previous_x = 60;
				player_position_x = 60;
				player_position_y = 76;
				flameCount = 6;
				trapCount = 1;
				scrollEffectCount = 1;
				flames[0] = new Sparkle(192, 233, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[1] = new Sparkle(224, 233, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[2] = new Sparkle(384, 153, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[3] = new Sparkle(512, 185, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[4] = new Sparkle(424, 225, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[5] = new Sparkle(392, 225, tilemap.flameImage, 0, 0, 16, 56, 1);
				traps[0] = new RowAnimation(68, 7, tilemap.level_map, map_width[4], 8, 108, 0);
				markers[0] = new CellMarker(8, 11, 0, 1, tilemap.level_map, map_width[4]);
				markers[1] = new CellMarker(43, 38, 1, 1, tilemap.level_map, map_width[4]);
				scrollEffects[0] = new ScrollEffect(83, 22, tilemap.level_map, map_width[4], 2, 4, 1);
				scrollEffects[0].save();
				System.gc();
				break;
			case 5:
				bonusLayer1.addSprite(216, 728);
				bonusLayer1.addSprite(56, 184);
				bonusLayer1.addSprite(64, 184);
				bonusLayer2.addSprite(216, 344);
				player_previous_x = 180;
				player_position_x = 180;
				player_position_y = 916;
				flameCount = 10;
				trapCount = 0;
				scrollEffectCount = 3;
				flames[0] = new Sparkle(120, 785, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[1] = new Sparkle(96, 481, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[2] = new Sparkle(128, 481, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[3] = new Sparkle(160, 481, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[4] = new Sparkle(160, 353, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[5] = new Sparkle(128, 345, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[6] = new Sparkle(96, 353, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[7] = new Sparkle(136, 217, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[8] = new Sparkle(168, 209, tilemap.flameImage, 0, 0, 16, 56, 1);
				flames[9] = new Sparkle(200, 201, tilemap.flameImage, 0, 0, 16, 56, 1);
				markers[0] = new CellMarker(23, 116, 0, 0, tilemap.level_map, map_width[5]);
				markers[1] = new CellMarker(10);
				scrollEffects[0] = new ScrollEffect(8, 38, tilemap.level_map, map_width[5], 2, 2, 0);
				scrollEffects[1] = new ScrollEffect(25, 15, tilemap.level_map, map_width[5], 2, 4, 0);
				scrollEffects[2] = new ScrollEffect(25, 21, tilemap.level_map, map_width[5], 2, 4, 0);
				scrollEffects[0].save();
				scrollEffects[1].save();
				scrollEffects[2].save();
				System.gc();
				break;
			default:
				break;
		}

		// Only the third layer sets itemsLeft, which checkCollision passes on to the markers.
		itemsLeft = bonusLayer3.getCount();
		player_speed_x = 0;
		player_speed_y = 0;
		player_left_right = 0;
		camera_position_set_x = 0;
		camera_position_set_y = 0;
		refresh = 0;
		crashState = 0;
		animate5 = 0;
		dead = 0;
		lives = 10;
		fuel = 165;
		// Saved so that resetLevel returns the lander here after a crash.
		start_position_x = player_position_x;
		start_position_y = player_position_y;
	}

	/**
	 * Called by paint once the menu has slid out: swaps the running sound, goes back to the first
	 * level and loads it through the LevelView.
	 */
	public void restartGame() {
		sound.stopSound(1);
		sound.playExclusive(0, 1);
		Level = 0;
		dead = 0;
		tilemap.loadLevel(Level);
	}

	/**
	 * Clears the old level and layers before building new ones. Order matters: the layers need
	 * tilemap.itemsImage, loadStage() needs the layers and level_map, and clampCamera() needs the
	 * level size and start position.
	 */
	public void startNewGame() {
		// The old level is unloaded and each reference dropped before gc, so the old map and
		// images can be reclaimed before the new ones are allocated.
		tilemap.unloadLevel();
		tilemap = null;
		bonusLayer1 = null;
		bonusLayer2 = null;
		bonusLayer3 = null;
		System.gc();
		// Level indexes the file, width and height tables, so here it must be 0 to 5.
		tilemap = new LevelView(this, this.width, this.height, map_file[Level], map_width[Level], map_height[Level]);
		// All three layers cut their frames from the same items image; the third uses 16 by 16
		// frames starting 16 px down.
		bonusLayer1 = new BonusSprite(5, tilemap.itemsImage, 0, 0, 8, 16, this);
		bonusLayer2 = new BonusSprite2(5, tilemap.itemsImage, 8, 0, 8, 16, this);
		bonusLayer3 = new EnergyDrainSprite(6, tilemap.itemsImage, 0, 16, 16, 16, this);
		System.gc();
		loadStage();
		clampCamera();
	}

	/**
	 * In menu mode, paints the menu until its slide reaches -1, then frees the menu image, builds
	 * a LevelView and starts the game. In play it draws world, entities, items and HUD at the
	 * camera offset. During the countdown it shows the level background, and after a finish it
	 * draws the frozen scene with the sliding message. The pause overlay is drawn last.
	 */
	public void paint(Graphics g) {
		if (input == 1) {
			if (menu.slideFrames >= 0) {
				menu.paint(g);
			}

			if (menu.slideFrames == -1) {
				menu.releaseImage();
				input = 0;
				tilemap = new LevelView(this, this.width, this.height);
				System.gc();
				restartGame();
			}
		} else {
			if (dead == 0) {
				if (tilemap.timeleft == -1) {
					tilemap.drawWorld(g);
					tilemap.drawEntities(g);
					// The timer is read once per painted frame, and only during normal play.
					elapsedSeconds = controller.getSeconds();
					elapsedMinutes = controller.getMinutes();
					bonusLayer1.render(g, camera_position_set_x, camera_position_set_y);
					bonusLayer2.render(g, camera_position_set_x, camera_position_set_y);
					bonusLayer3.render(g, camera_position_set_x, camera_position_set_y);
					tilemap.drawHud(g);
				} else if (tilemap.timeleft != 0) {
					tilemap.drawBackground(g, Level);
				}
			} else {
				tilemap.drawWorld(g);
				tilemap.drawEntities(g);
				bonusLayer1.render(g, camera_position_set_x, camera_position_set_y);
				bonusLayer2.render(g, camera_position_set_x, camera_position_set_y);
				bonusLayer3.render(g, camera_position_set_x, camera_position_set_y);
				tilemap.drawHud(g);
				// The message slides in from the right: slide = 50 - deathCount and offset =
				// slide² × 9 >> 8. At deathCount 0 that is 22500 >> 8 = 87 px right of centre;
				// from deathCount 50 on, it sits at the centre.
				int slide = 50 - deathCount;
				if (slide < 0) {
					slide = 0;
				}

				int textX = width / 2 + (slide * slide * 18 / 2 >> 8);
				g.setClip(0, 0, width, height);
				// Three passes one pixel apart diagonally give a shadowed edge, with the last
				// pass, in style 1, on top.
				textRenderer.drawText(message, textX, width, 60, g, 0, FontRenderer.defaultAlign);
				textRenderer.drawText(message, textX - 1, width, 59, g, 0, FontRenderer.defaultAlign);
				textRenderer.drawText(message, textX - 2, width, 58, g, 1, FontRenderer.defaultAlign);
				// == works because message only ever holds string literals, and equal literals are
				// the same interned object.
				if (message == "escaped") {
					// After an escape the lander keeps rising 3 px each paint (-11 >> 2 = -3) with
					// its upward flame, since updateGame no longer runs.
					player_speed_y = -11;
					player_position_y += player_speed_y >> 2;
					if (refresh != 1 && refresh != 2) {
						refresh = 1;
					}

					animate8 = 2;
				}
			}

			if (paused == 1) {
				menu.paintSubMenu(g);
			}
		}
	}
}
