/*
 * Runs the app's home screen. Six buttons open phrase lists, categories, the memory book and
 * emergency cards by passing group or list-type extras to other activities. Three random buttons
 * each pick an entry from a string-array resource; an entry is a colon-separated record of text,
 * image, sound and action fields. execRandomItem picks an entry, runs its action (possibly a rate,
 * share or upgrade dialog built in onCreateDialog), plays its sound and passes the fields to
 * showPopup, which shows a centred PopupWindow. Audio is stopped before each random pick and when
 * the activity stops, and menu calls go to an OptionMenuHelper built in onCreate.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

import java.util.Random;

public class MainActivity extends Activity {
	private static final int DIALOG_RATE = 1;
	private static final int DIALOG_SHARE = 2;
	private static final int DIALOG_UPGRADE = 3;

	/**
	 * Field positions inside a colon-separated random entry: text, image, sound, action. An entry
	 * such as "Hi:null:null:phrase" splits into four fields, with action "phrase" at index 3.
	 */
	private static final int RAND_POS_TXT = 0;
	private static final int RAND_POS_IMG = 1;
	private static final int RAND_POS_SND = 2;
	private static final int RAND_POS_ACT = 3;
	private static final String RAND_ACTION_RATE = "rate";
	private static final String RAND_ACTION_SHARE = "share";
	private static final String RAND_ACTION_PHRASE = "phrase";
	private static final String RAND_ACTION_UPGRADE = "upgrade";
	/**
	 * Placeholder field value that isRandomItemValid treats as empty, so a position can be skipped
	 * while later fields keep their indexes.
	 */
	private static final String RAND_CONT_NULL = "null";
	
	private static final String GROUP_QUICK = "QUICK";
	private static final String GROUP_MUST = "MUST";
	private static final String GROUP_EMERGENCY = "GEMERGENCY";
	
	/**
	 * Created on the first random pick and then reused, so later picks draw from one sequence
	 * instead of reseeding on each tap.
	 */
	private Random mRandom = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // initialized data manager
        DataManager.initIsProVersion(this);
        
        mOptionMenuHelper = new OptionMenuHelper(this, false, true, true);

        // Quick sentence button
		final Button btnQuick = (Button) findViewById(R.id.btn_quick);
		btnQuick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, GroupItemListActivity.class);
				intent.putExtra(Consts.KEY_GROUP, GROUP_QUICK);
				startActivity(intent);
            }
        });
		
        // Sentence category button
		final Button btnCategories = (Button) findViewById(R.id.btn_categories);
		btnCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
				intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SENTENCES);
				startActivity(intent);
            }
        });
		
        // Word category button
		final Button btnWords = (Button) findViewById(R.id.btn_words);
		btnWords.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CategoriesTableActivity.class);
				intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_WORDS);
				startActivity(intent);
            }
        });
		
        // Must sentence button
		final Button btnMust = (Button) findViewById(R.id.btn_must);
		btnMust.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, GroupItemListActivity.class);
				// Passes an empty group with MUST as the parent group, unlike the quick and
				// emergency buttons, which pass only a group name.
				intent.putExtra(Consts.KEY_GROUP, "");
				intent.putExtra(Consts.KEY_PARENT_GROUP, GROUP_MUST);
				startActivity(intent);
            }
        });

        // Memory book button
		final Button btnMemory = (Button) findViewById(R.id.btn_memory);
		btnMemory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PhraseListActivity.class);
				intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_MEMORY);
				startActivity(intent);
            }
        });
		
        // Emergency card button
		final Button btnEmergency = (Button) findViewById(R.id.btn_emergency);
		btnEmergency.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, GroupItemListActivity.class);
				intent.putExtra(Consts.KEY_GROUP, GROUP_EMERGENCY);
				startActivity(intent);
            }
        });

        // Any random button
		final Button btnRandomAny = (Button) findViewById(R.id.main_random_any);
		btnRandomAny.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		execRandomItem(R.array.random_items);
            }
        });
        
        // Sound random button
        final Button btnRandomSound = (Button) findViewById(R.id.main_random_sound);
        btnRandomSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		execRandomItem(R.array.random_items_sound);
            }
        });
        
        // Image/Text random button
        final Button btnRandomImgtxt = (Button) findViewById(R.id.main_random_imgtxt);
        btnRandomImgtxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The parity of the seed value chooses between the image array and the text array,
            	// so each tap draws from only one of the two.
            	if (Utils.createSeed(14) % 2 == 0) {
            		execRandomItem(R.array.random_items_image);
            	} else {
            		execRandomItem(R.array.random_items_text);
            	}
            }
        });

		// 評価依頼ダイアログ表示要求が有る場合にはダイアログを表示する
		boolean startRateRequest = Utils.rateRequestRequired(this);
		// Shown at startup only when the rate check asks for it; both dialog buttons record the
		// confirmation.
		if (startRateRequest == true) {
			showDialog(DIALOG_RATE);
		}
        
        return;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
    	mOptionMenuHelper.onCreateOptionsMenu(menu);
    	return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	mOptionMenuHelper.onOptionsItemSelected(item);
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStop() {
        // Stops any sound started by a random pick so it doesn't keep playing once the screen is
        // hidden.
        Utils.stopAudio(this);
    	super.onStop();
    }

	/**
	 * Builds the three dialogs requested through showDialog; the activity creates each id once and
	 * reuses it afterwards. All three are non-cancelable, so the user must press one of the
	 * buttons to close them.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch (id) {
		case DIALOG_RATE:
					result = new AlertDialog.Builder(this)
						.setTitle(R.string.request_rate_title)
						.setMessage(R.string.request_rate_text)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	// The confirmation is recorded on either answer, before the dialog
						    	// is closed.
						    	Utils.setRateRequestConfirmed(MainActivity.this);
						    	
						        /* User clicked OK so do some stuff */
						    	dialog.dismiss();
								
								Utils.startRateIntent(MainActivity.this);
						    }
						})
						.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	Utils.setRateRequestConfirmed(MainActivity.this);
						    	
						        /* User clicked Cancel */
						    	dialog.dismiss();
						    }
						})
						.create();
			break;
		case DIALOG_SHARE:
					result = new AlertDialog.Builder(this)
						.setMessage(R.string.random_dialog_share)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {						    	
								Utils.startShareIntent(MainActivity.this);
						    }
						})
						.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	dialog.dismiss();
						    }
						})
						.create();
			break;
		case DIALOG_UPGRADE:
					result = new AlertDialog.Builder(this)
						.setMessage(R.string.dialog_upgrade_to_pro)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {						    	
								Intent intent = Utils.getUpgradeIntent(MainActivity.this);
								startActivity(intent);
						    }
						})
						.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	dialog.dismiss();
						    }
						})
						.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * A field counts as present only if it is non-null, non-empty and not the literal placeholder.
	 */
	private boolean isRandomItemValid(String item) {
		boolean result = false;
		
		if (item != null
				&& item.length() > 0
				&& RAND_CONT_NULL.equals(item) == false) {
			result = true;
		}
		
		return result;
	}
	
	private boolean hasRandomArrayItem(String[] items, int pos) {
		boolean result = false;
		
		// The length check is needed because String.split drops trailing empty strings: "Hi::"
		// yields just ["Hi"], so asking for position 2 or 3 would otherwise index past the end.
		if ((items.length >= pos + 1) && isRandomItemValid(items[pos])) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Called by the three random buttons with the array resource to draw from.
	 */
	public void execRandomItem(int arrRes) {
        // Stops the previous sound first so rapid taps don't overlap playback.
        Utils.stopAudio(this);
        
		String[] items = getResources().getStringArray(arrRes);
		
		if (mRandom == null) {
			mRandom = new Random(Utils.createSeed(13));
		}
		
		// 使用する項目のインデクスをランダムに算出する
		double rd = mRandom.nextDouble();
		double max = items.length;
		// nextDouble is in [0,1), so the truncated product covers 0 to length-1. With 5 entries
		// and rd 0.73, the index is (int) 3.65 = 3.
		int randPos = (int) (max * rd);
		
		// 項目を各フィールドに分解する
		String[] split = items[randPos].split(":");

		// アクションを実行する
		if (hasRandomArrayItem(split, RAND_POS_ACT)) {
			// Rate, share and upgrade open their dialog and then still continue to the sound and
			// popup steps. Phrase is left to showPopup, and any other action ends the pick with no
			// sound or popup. Entries without an action skip this block.
			if (RAND_ACTION_RATE.equals(split[RAND_POS_ACT])) {
				showDialog(DIALOG_RATE);
			} else if (RAND_ACTION_SHARE.equals(split[RAND_POS_ACT])) {
				showDialog(DIALOG_SHARE);
			} else 	if (RAND_ACTION_PHRASE.equals(split[RAND_POS_ACT])) {
				/* phrase処理はshowPopupで行う */
			} else if (RAND_ACTION_UPGRADE.equals(split[RAND_POS_ACT])) {
				showDialog(DIALOG_UPGRADE);
			} else {
				/* nothing to do */
				return;
			}
		}
		
		// サウンドを鳴らす
		if (hasRandomArrayItem(split, RAND_POS_SND)) {
			// The first character of the sound field is dropped, and the rest is looked up as a
			// raw resource name.
			String sndName = split[RAND_POS_SND].substring(1);
			int sndId = Utils.getResId(sndName, this, R.raw.class);
			Utils.playAudio(this, sndId);
		}
		
		// 画像/テキストのポップアップを表示する
		showPopup(split);
	}
	
	/**
	 * Fills the popup layout from the entry fields and shows it only if a phrase, image or text
	 * was filled in; a sound-only entry sets a title but shows no popup. The popup is three
	 * quarters of the screen width and a quarter of its height, or three fifths of the height when
	 * two pieces are shown. On a 480x800 display that gives 360x200, or 360x480.
	 */
	private void showPopup(String[] split) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int wPopup = width * 3 / 4;
		int hPopup = height / 4;
		
		View vPopupLayout = getLayoutInflater().inflate(R.layout.main_popup, null);
		TextView vTitle = null;
		
		View.OnClickListener onClickDialog = null;
		int hasSomething = 0;
		
		// A phrase action ignores the entry's own fields and shows a random phrase from Utils.
		// Tapping that popup opens the phrase in its top category's list.
		if (split.length > RAND_POS_ACT && RAND_ACTION_PHRASE.equals(split[RAND_POS_ACT])) {
			// phraseの情報からポップアップを表示する
			hasSomething += 1;
			
			vTitle = (TextView) vPopupLayout.findViewById(R.id.popup_title);
			vTitle.setText(R.string.random_title_phrase);
			
			final Phrase pRandom = Utils.getRandomPhrase(this);
			TextView v = (TextView) vPopupLayout.findViewById(R.id.popup_text);
			v.setText(pRandom.mTarget);
			v.setVisibility(View.VISIBLE);
			
			onClickDialog = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String randomPhraseKey = DataManager.createPhraseKey(pRandom.mCategoryTag, pRandom.mSubId);
					
					Intent intent = new Intent(MainActivity.this, PhraseListActivity.class);
					intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES);
					intent.putExtra(Consts.KEY_CATEGORY, Utils.getTopCategory(pRandom.mCategoryTag));
					intent.putExtra(Consts.ARG_PHRASE_KEY, randomPhraseKey);
					startActivity(intent);
				}
			};
		} else {
			// Title priority is sound, then image, then text: each later block sets the title only
			// while vTitle is still null.
			if (hasRandomArrayItem(split, RAND_POS_SND)) {
				vTitle = (TextView) vPopupLayout.findViewById(R.id.popup_title);
				vTitle.setText(R.string.random_title_sound);
			}
	
			if (hasRandomArrayItem(split, RAND_POS_IMG)) {
				hasSomething += 1;
				
				if (vTitle == null) {
					vTitle = (TextView) vPopupLayout.findViewById(R.id.popup_title);
					vTitle.setText(R.string.random_title_image);
				}
				ImageView v = (ImageView) vPopupLayout.findViewById(R.id.popup_image);
				// As with sound, the first character is skipped before the drawable lookup.
				String imageName = split[RAND_POS_IMG].substring(1);
				int imageId = Utils.getResId(imageName, this, R.drawable.class);
				v.setImageResource(imageId);
				v.setVisibility(View.VISIBLE);
			}
	
			if (hasRandomArrayItem(split, RAND_POS_TXT)) {
				hasSomething += 1;
				
				if (vTitle == null) {
					vTitle = (TextView) vPopupLayout.findViewById(R.id.popup_title);
					vTitle.setText(R.string.random_title_text);
				}
				
				TextView v = (TextView) vPopupLayout.findViewById(R.id.popup_text);
				String txt = null;
				// A leading "#" marks a string resource name to resolve; otherwise the field
				// itself is the text shown.
				if (split[RAND_POS_TXT].startsWith("#")) {
					String strName = split[RAND_POS_TXT].substring(1);
					int strId = Utils.getResId(strName, this, R.string.class);
					txt = getResources().getString(strId);
				} else {
					txt = split[RAND_POS_TXT];
				}
				v.setText(txt);
				v.setVisibility(View.VISIBLE);
			}
		}

		if (hasSomething != 0) {
			if (hasSomething >= 2) {
				hPopup = height * 3 / 5;
			}
			
			final PopupWindow pw = new PopupWindow(vPopupLayout,
	                wPopup,
	                hPopup,
	                true);

			// Image and text popups get a listener that just closes the popup on tap.
			if (onClickDialog == null) {
				onClickDialog = new OnClickPopupListener(pw);
			}
			
			// PopupWindow needs a background drawable for the back key and outside touches to
			// dismiss it; an empty BitmapDrawable provides one without drawing anything.
			pw.setBackgroundDrawable(new BitmapDrawable());
			
			vPopupLayout.setOnClickListener(onClickDialog);
			
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			
			pw.showAtLocation(vPopupLayout,
			        Gravity.CENTER,
			        0,
			        0);
		}
	}
	
	/**
	 * Dismisses the popup it was given when the popup content is tapped.
	 */
	private class OnClickPopupListener implements View.OnClickListener {
		private PopupWindow mPopup;

		OnClickPopupListener(PopupWindow pw) {
			mPopup = pw;
		}
		
		public void onClick(View v) {
			mPopup.dismiss();
		}
	}
	
	/**
	 * Menu delegate created in onCreate, which runs before the menu callbacks that use it.
	 */
	private OptionMenuHelper mOptionMenuHelper;
}
