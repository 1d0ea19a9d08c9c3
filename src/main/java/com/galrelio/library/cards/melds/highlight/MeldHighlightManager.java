package com.galrelio.library.cards.melds.highlight;

import com.galrelio.library.cards.manager.CardSpriteManager;

import java.util.ArrayList;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;

/**
 * Hands out the strips that mark a canasta (with their legend, in the font set here) on the
 * cards' layer, and takes them back for reuse.
 */
public class MeldHighlightManager {

	private static final int LEGEND_LENGTH = 20;
	private static final ArrayList<MeldHighlight> FREE = new ArrayList<MeldHighlight>();
	private static final ArrayList<MeldHighlight> IN_USE = new ArrayList<MeldHighlight>();
	private static Font font;

	private MeldHighlightManager() {
	}

	public static MeldHighlight getNewHighlight() {
		MeldHighlight highlight;
		if (FREE.isEmpty()) {
			highlight = new MeldHighlight(0, 0, 1, 1);
			highlight.setRotationCenter(0, 0);
			highlight.setScaleCenter(0, 0);
			highlight.setLegend(new ChangeableText(0, 0, font, "", LEGEND_LENGTH));
			CardSpriteManager.addEntity(highlight);
		} else {
			highlight = FREE.remove(FREE.size() - 1);
		}
		highlight.setVisible(true);
		IN_USE.add(highlight);
		return highlight;
	}

	/** Hides the strip for reuse; null or one already taken back is let be. */
	public static void removeHighlight(MeldHighlight highlight) {
		if (IN_USE.remove(highlight)) {
			highlight.setVisible(false);
			FREE.add(highlight);
		}
	}

	public static void setTop(MeldHighlight highlight) {
		CardSpriteManager.setTop(highlight);
	}

	/** Takes every strip back. */
	public static void reset() {
		while (!IN_USE.isEmpty()) {
			removeHighlight(IN_USE.get(0));
		}
	}

	/** The legends' font; a new font (a new table) starts a new set of strips. */
	public static void setTextFont(Font textFont) {
		font = textFont;
		FREE.clear();
		IN_USE.clear();
	}
}
