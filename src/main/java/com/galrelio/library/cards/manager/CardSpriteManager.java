package com.galrelio.library.cards.manager;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Keeps the sprites of the cards on one layer: each card's face sprite, a back sprite (from the
 * pool of its deck's back design) while it is shown face down, their drawing order (with a low
 * band at the bottom of the layer for cards kept under the others) and their moves, which
 * updateHandler plays frame by frame. Sprites turn and scale about their top-left corner, the
 * point a card's toX, toY name.
 */
public class CardSpriteManager {

	/** The size of the card images on screen against their texture. */
	public static float cardScale = 1f;

	public static IUpdateHandler updateHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			step(pSecondsElapsed);
		}

		@Override
		public void reset() {
			MOVES.clear();
		}
	};

	private static IEntity layer;
	private static final Map<Card, Sprite> FACES = new IdentityHashMap<Card, Sprite>();
	private static final Map<Card, Sprite> BACKS = new IdentityHashMap<Card, Sprite>();
	private static final TextureRegion[] BACK_REGIONS = new TextureRegion[2];
	@SuppressWarnings("unchecked")
	private static final ArrayList<Sprite>[] POOLS = new ArrayList[] {new ArrayList<Sprite>(), new ArrayList<Sprite>()};
	/** Entity to {fromX, fromY, fromRotation, toX, toY, toRotation, elapsed, duration}. */
	private static final Map<IEntity, float[]> MOVES = new IdentityHashMap<IEntity, float[]>();
	private static int lowLevel;

	private CardSpriteManager() {
	}

	/** Starts over on a new layer (a new table). */
	public static void init(IEntity layer, float cardWidth, float cardHeight, float cardScale) {
		CardSpriteManager.layer = layer;
		CardSpriteManager.cardScale = cardScale;
		FACES.clear();
		BACKS.clear();
		POOLS[0].clear();
		POOLS[1].clear();
		MOVES.clear();
		lowLevel = 0;
	}

	/** Back sprites for the cards of deck 0. */
	public static void createBackCardsPool(TextureRegion back, int size) {
		createPool(0, back, size);
	}

	/** Back sprites for the cards of deck 1. */
	public static void createBackCardsPool2(TextureRegion back, int size) {
		createPool(1, back, size);
	}

	public static void add(Card card, Sprite face) {
		FACES.put(card, place(face));
	}

	/** The sprite that shows the card now: its back while it is face down. */
	public static Sprite get(Card card) {
		Sprite back = BACKS.get(card);
		return back != null ? back : FACES.get(card);
	}

	/** Shows a card with no face of its own (an online placeholder) by a back. */
	public static void addBackCard(Card card) {
		face(card, false);
	}

	/** The real card takes the place, turn and depth of the placeholder's back. */
	public static void replaceBackCard(Card back, Card real) {
		Sprite from = BACKS.remove(back);
		Sprite to = get(real);
		if (from != null && to != null) {
			copy(from, to);
			release(from);
		}
	}

	public static void addEntity(IEntity entity) {
		if (entity.getParent() == null) {
			layer.attachChild(entity);
		}
	}

	public static void setTop(Card card) {
		setTop(get(card));
	}

	/** Draws the entity above the others of its parent. */
	public static void setTop(IEntity entity) {
		IEntity parent = entity == null ? null : entity.getParent();
		if (parent != null) {
			if (parent == layer && parent.getChildIndex(entity) < lowLevel) {
				lowLevel--;
			}
			parent.setChildIndex(entity, parent.getChildCount() - 1);
		}
	}

	/** Draws the card above the low band but under everything else. */
	public static void setTopLowLevel(Card card) {
		Sprite sprite = get(card);
		if (layer.getChildIndex(sprite) < lowLevel) {
			layer.setChildIndex(sprite, lowLevel - 1);
		} else {
			layer.setChildIndex(sprite, lowLevel++);
		}
	}

	/** Draws the card under everything else. */
	public static void setBottomLowLevel(Card card) {
		Sprite sprite = get(card);
		if (layer.getChildIndex(sprite) >= lowLevel) {
			lowLevel++;
		}
		layer.setChildIndex(sprite, 0);
	}

	public static void resetLowLevel() {
		lowLevel = 0;
	}

	/** Scale against the normal card size. */
	public static void setScale(Card card, float scale) {
		for (Sprite sprite : new Sprite[] {FACES.get(card), BACKS.get(card)}) {
			if (sprite != null) {
				sprite.setScale(cardScale * scale);
			}
		}
	}

	public static void setScale(Deck cards, float scale) {
		for (Card card : cards.cards) {
			setScale(card, scale);
		}
	}

	public static void hide(Deck cards) {
		for (Card card : cards.cards) {
			Sprite sprite = get(card);
			if (sprite != null) {
				sprite.setVisible(false);
				MOVES.remove(sprite);
			}
		}
	}

	public static void hideAll() {
		for (Sprite sprite : FACES.values()) {
			sprite.setVisible(false);
		}
		for (Sprite sprite : BACKS.values()) {
			sprite.setVisible(false);
		}
		MOVES.clear();
	}

	/** For a new round: cards untinted at their normal size, their backs back in the pools. */
	public static void clean() {
		for (Map.Entry<Card, Sprite> face : FACES.entrySet()) {
			face.getValue().setColor(1, 1, 1);
			face.getValue().setScale(cardScale);
			Sprite back = BACKS.remove(face.getKey());
			if (back != null) {
				release(back);
			}
		}
		for (Sprite back : BACKS.values()) {
			release(back);
		}
		BACKS.clear();
		MOVES.clear();
	}

	/**
	 * Shows the card face up or by a back, the new sprite taking the old one's place, turn, size,
	 * visibility and depth. A card with no face keeps its back.
	 */
	public static void face(Card card, boolean up) {
		Sprite face = FACES.get(card);
		Sprite back = BACKS.get(card);
		if (up && back != null && face != null) {
			BACKS.remove(card);
			copy(back, face);
			release(back);
		} else if (!up && back == null) {
			ArrayList<Sprite> pool = POOLS[card.deckId == 1 ? 1 : 0];
			back = pool.isEmpty() ? place(new Sprite(0, 0, BACK_REGIONS[card.deckId == 1 ? 1 : 0])) : pool.remove(pool.size() - 1);
			if (face != null) {
				copy(face, back);
			}
			BACKS.put(card, back);
		}
	}

	/** Moves the entity to the place over the given seconds (at once when 0), easing out. */
	public static void moveTo(IEntity entity, float x, float y, float rotation, float duration) {
		MOVES.put(entity, new float[] {entity.getX(), entity.getY(), entity.getRotation(), x, y, rotation, 0, duration});
		step(0);
	}

	private static void step(float seconds) {
		for (Map.Entry<IEntity, float[]> entry : new ArrayList<Map.Entry<IEntity, float[]>>(MOVES.entrySet())) {
			float[] m = entry.getValue();
			m[6] = Math.min(m[6] + seconds, m[7]);
			float p = m[7] > 0 ? m[6] / m[7] : 1;
			float eased = -p * (p - 2);
			float turn = ((m[5] - m[2]) % 360 + 540) % 360 - 180;
			entry.getKey().setPosition(m[0] + (m[3] - m[0]) * eased, m[1] + (m[4] - m[1]) * eased);
			entry.getKey().setRotation(p >= 1 ? m[5] : m[2] + turn * eased);
			if (p >= 1) {
				MOVES.remove(entry.getKey());
			}
		}
	}

	private static void createPool(int deck, TextureRegion back, int size) {
		BACK_REGIONS[deck] = back;
		for (int i = 0; i < size; i++) {
			POOLS[deck].add(place(new Sprite(0, 0, back)));
		}
	}

	/** Readies a sprite for the layer: turned and scaled about its corner, hidden until moved. */
	private static Sprite place(Sprite sprite) {
		sprite.setRotationCenter(0, 0);
		sprite.setScaleCenter(0, 0);
		sprite.setScale(cardScale);
		sprite.setVisible(false);
		layer.attachChild(sprite);
		return sprite;
	}

	private static void copy(Sprite from, Sprite to) {
		to.setPosition(from.getX(), from.getY());
		to.setRotation(from.getRotation());
		to.setScale(from.getScaleX());
		to.setVisible(from.isVisible());
		layer.setChildIndex(to, layer.getChildIndex(from));
		from.setVisible(false);
		float[] move = MOVES.remove(from);
		if (move != null) {
			MOVES.put(to, move);
		}
	}

	private static void release(Sprite back) {
		back.setVisible(false);
		back.setColor(1, 1, 1);
		MOVES.remove(back);
		POOLS[back.getTextureRegion() == BACK_REGIONS[1] ? 1 : 0].add(back);
	}
}
