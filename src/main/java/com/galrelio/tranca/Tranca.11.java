package com.galrelio.tranca;
import android.util.TypedValue;
import android.widget.LinearLayout;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements
		IServerCommandCallBack {

	// ===========================================================
	// Constants
	// ===========================================================

	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	public static int DIST_PLAYER_X[] = {0,0,0,0};
	public static int DIST_PLAYER_Y[] = {0,0,0,0};
	public static int DIST_PLAYER_R[] = {0,0,0,0};
	public static int DIST_PLAYER_ALIGN[] = {0,0,0,0};
	
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;

	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	
	public static float ARROW_STOCK_X = 0;
	public static float ARROW_STOCK_Y = 0;
	public static float ARROW_STOCK_Y_END = 0;
	public static float ARROW_STOCK_R = 0;
	
	public static float ARROW_DISCARD_X = 0;
	public static float ARROW_DISCARD_Y = 0;
	public static float ARROW_DISCARD_Y_END = 0;
	public static float ARROW_DISCARD_R = 0;

	public static float POT_X[] = {0,0};
	public static float POT_Y[] = {0,0};
	public static float POT_R[] = {0,0};

	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;

	public static float PLAYER_MELDS_AREA_X = 0;
	public static float PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

	public static float RIVAL_MELDS_AREA_X = 0;
	public static float RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	
	private float cardWidth;
	private float cardHeight;
	private float cardHalfWidth;
	private float cardHalfHeight;
	private float cardScale;

	private IPlayerHand[] players;
	private LinearLayout adContainerLayout;
	private float adScaleDownPlayerMeldAreaFactor;

	private void setLandscapeConstants() {

		// players[2] must be an AIHand, or the cast fails. Its show distance matches the
		// cardHeight/7 strip reserved for it in the layout below.
		if(players != null && players[2] != null)
			((AIHand)players[2]).setShowDist((cardHeight/7f));
		
		DIST_PLAYER_X[0] = 0;
		DIST_PLAYER_X[1] = (int)(CAMERA_WIDTH/2-(cardWidth/2));
		// Seat 2 sits beyond the right edge of the camera, as seat 3 does in portrait.
		DIST_PLAYER_X[2] = (int)(CAMERA_WIDTH+(cardHeight)+5);
		DIST_PLAYER_X[3] = (int)(CAMERA_WIDTH/2-(cardWidth/2));

		DIST_PLAYER_Y[0] = (int)(CAMERA_WIDTH/2+(cardWidth/2));
		DIST_PLAYER_Y[1] = 0;
		DIST_PLAYER_Y[2] = DIST_PLAYER_Y[0];
		DIST_PLAYER_Y[3] = CAMERA_HEIGHT;

		DIST_PLAYER_R[0] = 90;
		DIST_PLAYER_R[1] = 180;
		DIST_PLAYER_R[2] = 90;
		DIST_PLAYER_R[3] = 0;

		DIST_PLAYER_ALIGN[0] = 1;
		DIST_PLAYER_ALIGN[1] = 2;
		DIST_PLAYER_ALIGN[2] = 3;
		DIST_PLAYER_ALIGN[3] = 4;

		SHUFFLE_X = (CAMERA_WIDTH/2)-(cardHalfHeight);
		SHUFFLE_Y = (CAMERA_HEIGHT/2)+cardHalfWidth;
		SHUFFLE_R = -90;

		// For example, with cardWidth 60 and cardHeight 84 this is 800-20-12-5 = 763. DISCARD_X is
		// then 698 and DISCARD_W is 604.
		STOCK_X = CAMERA_WIDTH-(cardWidth/3)-(((cardHeight-cardWidth)/2))-5;
		STOCK_Y = (cardHeight/7f) + (5*cardScale) + cardHeight;
		STOCK_R = 180;

		POT_X[0] = CAMERA_WIDTH-(cardWidth/3);
		POT_Y[0] = 0;
		POT_R[0] = 0;

		POT_X[1] = CAMERA_WIDTH-(cardWidth/3)-(((cardHeight-cardWidth)/2));
		POT_Y[1] = cardHeight-(((cardHeight-cardWidth)/2));
		POT_R[1] = -90;

		DISCARD_X = STOCK_X - cardWidth - 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = 180;

		DISCARD_W = DISCARD_X-cardHeight-10;

		float offsetUpDown = 0.5f;
		
		// The arrow offset is cardScale*44*0.5, which is 22 at scale 1. The arrow starts 44 past
		// the stock and ends 22 past it.
		ARROW_STOCK_X = (STOCK_X-cardHalfWidth+((cardScale*44)*offsetUpDown));
		ARROW_STOCK_Y = (STOCK_Y+(((cardScale*44)*offsetUpDown)*2));
		ARROW_STOCK_Y_END = (ARROW_STOCK_Y-(cardScale*44)*offsetUpDown);
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = (DISCARD_X-cardHalfWidth+((cardScale*44)*offsetUpDown));
		ARROW_DISCARD_Y = (DISCARD_Y+(((cardScale*44)*offsetUpDown)*2));
		ARROW_DISCARD_Y_END = (ARROW_DISCARD_Y-(cardScale*44)*offsetUpDown);
		ARROW_DISCARD_R = DISCARD_R;
		
		PLAYER_MELDS_AREA_X = ((CAMERA_WIDTH-(cardHeight/7f))-5);
		PLAYER_MELDS_AREA_Y = (STOCK_Y+5);
		// The free height below the stock is split between the player and rival areas. With
		// STOCK_Y 101, Y is 106, so the width is (480-106)/2-5 = 182 and the rival starts at 288.
		PLAYER_MELDS_AREA_WIDTH = ((CAMERA_HEIGHT-PLAYER_MELDS_AREA_Y)/2)-5;
		PLAYER_MELDS_AREA_HEIGHT = (CAMERA_WIDTH -cardHeight-5)-((cardHeight/7f)+5);
		PLAYER_MELDS_AREA_ROT = 90;
		PLAYER_MELDS_AREA_MARGIN_X = 0;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0;
		PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = (PLAYER_MELDS_AREA_Y+PLAYER_MELDS_AREA_WIDTH);
		RIVAL_MELDS_AREA_WIDTH = PLAYER_MELDS_AREA_WIDTH;
		RIVAL_MELDS_AREA_HEIGHT = PLAYER_MELDS_AREA_HEIGHT;
		RIVAL_MELDS_AREA_ROT = 90;
		RIVAL_MELDS_AREA_MARGIN_X = 0;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = 0;
		RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	}

	private void setInvertedLandscapeConstants() {

		// The landscape values must be computed first, because every position below is mirrored
		// from them. Sizes and margins are kept as they are, since mirroring only moves points and
		// turns rotations.
		setLandscapeConstants();

		STOCK_X = invertXAxis(STOCK_X);
		STOCK_Y = invertYAxis(STOCK_Y);
		STOCK_R = invertRotation(STOCK_R);

		DISCARD_X = invertXAxis(DISCARD_X);
		DISCARD_Y = invertYAxis(DISCARD_Y);
		DISCARD_R = invertRotation(DISCARD_R);

		DIST_PLAYER_X[0] = (int)invertXAxis(DIST_PLAYER_X[0]);
		DIST_PLAYER_X[1] = (int)invertXAxis(DIST_PLAYER_X[1]);
		DIST_PLAYER_X[2] = (int)invertXAxis(DIST_PLAYER_X[2]);
		DIST_PLAYER_X[3] = (int)invertXAxis(DIST_PLAYER_X[3]);

		DIST_PLAYER_Y[0] = (int)invertYAxis(DIST_PLAYER_Y[0]);
		DIST_PLAYER_Y[1] = (int)invertYAxis(DIST_PLAYER_Y[1]);
		DIST_PLAYER_Y[2] = (int)invertYAxis(DIST_PLAYER_Y[2]);
		DIST_PLAYER_Y[3] = (int)invertYAxis(DIST_PLAYER_Y[3]);

		DIST_PLAYER_R[0] = (int)invertRotation(DIST_PLAYER_R[0]);
		DIST_PLAYER_R[1] = (int)invertRotation(DIST_PLAYER_R[1]);
		DIST_PLAYER_R[2] = (int)invertRotation(DIST_PLAYER_R[2]);
		DIST_PLAYER_R[3] = (int)invertRotation(DIST_PLAYER_R[3]);

		// Align codes are remapped rather than inverted, so that each seat keeps facing inward
		// after the flip.
		DIST_PLAYER_ALIGN[0] = 3;
		DIST_PLAYER_ALIGN[1] = 4;
		DIST_PLAYER_ALIGN[2] = 1;
		DIST_PLAYER_ALIGN[3] = 2;

		SHUFFLE_X = invertXAxis(SHUFFLE_X);
		SHUFFLE_Y = invertYAxis(SHUFFLE_Y);
		SHUFFLE_R = invertRotation(SHUFFLE_R);

		POT_X[0] = invertXAxis(POT_X[0]);
		POT_Y[0] = invertYAxis(POT_Y[0]);
		POT_R[0] = invertRotation(POT_R[0]);

		POT_X[1] = invertXAxis(POT_X[1]);
		POT_Y[1] = invertYAxis(POT_Y[1]);
		POT_R[1] = invertRotation(POT_R[1]);
		
		PLAYER_MELDS_AREA_X = invertXAxis(PLAYER_MELDS_AREA_X);
		PLAYER_MELDS_AREA_Y = invertYAxis(PLAYER_MELDS_AREA_Y);
		PLAYER_MELDS_AREA_ROT = invertRotation(PLAYER_MELDS_AREA_ROT);

		// The rival area shares the player's X, so it copies the inverted value instead of
		// inverting its own.
		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = invertYAxis(RIVAL_MELDS_AREA_Y);
		RIVAL_MELDS_AREA_ROT = invertRotation(RIVAL_MELDS_AREA_ROT);

		// The arrows are not mirrored. They are rebuilt from the already inverted stock and
		// discard, with the offset signs flipped, so this must come after the stock and discard
		// lines above.
		float offsetUpDown = 0.5f;
		ARROW_STOCK_X = STOCK_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_STOCK_Y = STOCK_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_STOCK_Y_END = ARROW_STOCK_Y+(cardScale*44)*offsetUpDown;
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = DISCARD_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_DISCARD_Y = DISCARD_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y+(cardScale*44)*offsetUpDown;
		ARROW_DISCARD_R = DISCARD_R;
		
	}

	private float invertXAxis(float newX) {
		// This reads the current CAMERA_WIDTH, so the camera size must be set before any
		// inversion.
		return (CAMERA_WIDTH-newX);
	}

	private float invertYAxis(float newY) {
		return (CAMERA_HEIGHT-newY);
	}

	private void setPortraitConstants() {

		// adHeight stays 0 without an ad layout, and also before that layout has been measured.
		// Seat 2, the pots and the rival melds are then pushed down by this height.
		int adHeight = 0;
		if(adContainerLayout != null)
			adHeight = adContainerLayout.getHeight();
		
		if(players != null && players[2] != null)
			((AIHand)players[2]).setShowDist((cardHeight/7f)+adHeight);
		
		// 7 dp is converted to pixels for the current screen density, and the cast truncates the
		// result.
		int sep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,this.getResources().getDisplayMetrics());
		float possedShow = 0.45f*cardHeight;
		float markPos = 0.25f*cardHeight;

		DIST_PLAYER_X[0] = (int) ((CAMERA_WIDTH/2)-(cardWidth/2));
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		DIST_PLAYER_X[3] = CAMERA_WIDTH+5;

		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		DIST_PLAYER_Y[1] = (int) ((CAMERA_WIDTH/2)+(cardWidth/2));
		DIST_PLAYER_Y[2] = adHeight;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;

		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;

		SHUFFLE_X = (CAMERA_WIDTH/2)-cardHalfHeight;
		SHUFFLE_Y = (CAMERA_HEIGHT/2)+cardHalfWidth;
		SHUFFLE_R = -90;

		STOCK_X = (cardHeight/7f)+5;
		// The stock is centred in the height left after reserving adScaleDownPlayerMeldAreaFactor
		// card heights, then lowered by possedShow. The melds areas below are sized from this
		// STOCK_Y, so it must be set first.
		STOCK_Y = (((CAMERA_HEIGHT-(adScaleDownPlayerMeldAreaFactor*cardHeight))/2)-cardHalfHeight)+5;
		STOCK_Y += possedShow;
		STOCK_R = 0;

		// Negative X places the pots partly off the left edge.
		POT_X[0] = -((cardWidth/6)*5);
		POT_Y[0] = adHeight;
		POT_R[0] = 0;

		POT_X[1] = -((cardWidth/5)*4)-(((cardHeight-cardWidth)));
		POT_Y[1] = cardHeight-(((cardHeight-cardWidth)/2))+adHeight;
		POT_R[1] = -90;

		DISCARD_X = STOCK_X+cardWidth+5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = STOCK_R;
		DISCARD_W = CAMERA_WIDTH-DISCARD_X-STOCK_X;

		float offsetUpDown = 0.5f;
		ARROW_STOCK_X = STOCK_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_STOCK_Y = STOCK_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_STOCK_Y_END = ARROW_STOCK_Y+(cardScale*44)*offsetUpDown;
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = DISCARD_X+cardHalfWidth-((cardScale*44)*offsetUpDown);
		ARROW_DISCARD_Y = DISCARD_Y-(((cardScale*44)*offsetUpDown)*2);
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y+(cardScale*44)*offsetUpDown;
		ARROW_DISCARD_R = DISCARD_R;
		
		PLAYER_MELDS_AREA_X = sep;
		// The area starts 5 below the bottom of the stock card. Its height adds possedShow back,
		// because the stock was lowered by that amount.
		PLAYER_MELDS_AREA_Y = (STOCK_Y+cardHeight+5);
		PLAYER_MELDS_AREA_WIDTH = (CAMERA_WIDTH-(sep*2));
		PLAYER_MELDS_AREA_HEIGHT = (CAMERA_HEIGHT-(adScaleDownPlayerMeldAreaFactor*cardHeight))-PLAYER_MELDS_AREA_Y-10+possedShow;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = sep;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = sep;
		PLAYER_MELDS_AREA_MARGIN_END_Y = markPos;
		
		RIVAL_MELDS_AREA_X = sep;
		RIVAL_MELDS_AREA_Y = (cardHeight/7f)+5+adHeight;
		RIVAL_MELDS_AREA_WIDTH = (CAMERA_WIDTH-(sep*2));
		RIVAL_MELDS_AREA_HEIGHT = (STOCK_Y-5)-RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = sep;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = sep;
		RIVAL_MELDS_AREA_MARGIN_END_Y = markPos;
	}

}
