package com.galrelio.library.cards.melds;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Lays out a group of MeldSprites inside a rotated area whose origin is startX, startY. The static
 * fields are shared settings read when melds are created or laid out, so changing them affects
 * every group.
 */
public class MeldsOnTable {

	public static final int FRAME_TEXT_CENTER = 1;
	public static final int FRAME_TEXT_LEFT = 2;
	public static final int FRAME_TEXT_RIGHT = 3;
	
	public static int RULES;
	public static int SORT_MELDS;
	/**
	 * The same set object is given to every new meld and to meldBase, so edits to it are seen by
	 * all of them.
	 */
	public static HashSet<Integer> WILD_RANKS = new HashSet<Integer>(2);
	/**
	 * The value 1 selects the horizontal row layout and the meld setup that also sets the 500,
	 * 1000 and half-clean highlight colours. Any other value selects the vertical overlapping
	 * layout.
	 */
	public static int DIRECTION = 1;
	public static int MIN_NUM_HIGHLIGHT = -1;
	public static boolean CHECK_HALF_CLEAN = false;
	public static int CHANGE_TYPE_WHEN_HIGHLIGHT = 4;
	public static int HIGHLIGHT_COLOR_CLEAN = 2;
	public static int HIGHLIGHT_COLOR_500 = 2;
	public static int HIGHLIGHT_COLOR_1000 = 2;
	public static int HIGHLIGHT_COLOR_DIRTY = 4;
	public static int HIGHLIGHT_COLOR_HALFDIRTY = 4;
	
	public static final int MELD_SPACING = 2;
	public static final int SORT_NONE = 0;
	public static final int SORT_RANK_ASC = 1;
	public static final int SORT_RANK_DEC = 2;
	/**
	 * This field is static. Each constructor and updateRules replace it, so canCreateMeld on any
	 * group tests against the rules in force when it was last rebuilt.
	 */
	public static Meld meldBase;
	public static int SORT_TYPE;
	
	public static String cleanLegend = "Limpa";
	public static String dirtyLegend = "Suja";
	
	public ArrayList<MeldSprite> melds;	
	
	public float startX = 0.0f;              // posicao onde esta colocada parte inicial (o mais a esquerda) dos melds
	public float startY = 0.0f;              // centro-esquerdo 
	public float rotation = 0.0f;            // rotacao do agrupamento de melds
	public float width = 1;					   // largura ocupada pelo agrupamento de melds
	public float height = 1;					   // altura ocupada pelo agrupamento de melds
	public float fullHeight = 1;					   // altura total da area (incluindo a margem final)
	public float marginX = 0.0f;             // margem na esquerda comecando a partir do startX
	public float marginY = 0.0f;             // margem no topo comecando a partir do startY
	public float marginEndX = 50.0f;             // margem terminal na direita
	public float marginEndY = 50.0f;             // margem terminal embaixo (usadas no frame)
	public float cardWidth = 0.0f;
	public float cardHeight = 0.0f;	
	
	public float originalScale = 1.0f;       // escala original
	public float actualScale = .97f;         // escala atual
	public float stepScale = 0.03f;          // passo usado para reducao da escala atual quando o espaco for restrito	
	public int meldType = 1;
	
	public IMeldAreaSelectCallBack areaCallBack = null;
	public IMeldSelectCallBack meldCallBack = null;
	public Rectangle touchArea = null;	//retangulo sob toda a area dos melds (aparentemente invisivel)
	/**
	 * numEvts counts move events since the last handled touch; moves are processed once it reaches
	 * maxEvts.
	 */
	public int numEvts = 0;
	public int maxEvts = 5;
	public MeldSprite selectedMeld = null;
	
	public boolean isAreaTouchEnabled = false;    //se true, permite o uso do touchArea
	public boolean isMeldTouchEnabled = false;    //se true, permite selecionar melds (expandindo-os, selecionando recolhe os demais)
	private boolean touchEnabled;

	public float rotCos = 1.0f;
	public float rotSin = 1.0f;	
	
	public IEntity frame;
	public Line frameLine1, frameLine2, frameLine3, frameLine4;	
	public ChangeableText frameText = null;
	public boolean isFrameTextInverted = false;
	public int frameTextPlacement = FRAME_TEXT_CENTER;
	
	private CardsAnimation cardsAnimation = new CardsAnimation(null);

	/**
	 * Cria um novo agrupamento de melds, posicionado conforme parametros passados.
	 * As proporcoes sao baseadas na altura, assim pode-se usar esse agrupamento
	 * tanto na horizontal quanto na vertical.
	 * As coordenadas e angulos, se referem ao eixo de inicio, de forma que:
	 * <br>- No agrupamento <b>horizontal</b>, o inicio do primeiro meld, comeca no eixo e os demais
	 * melds, conforme existam, descem e esquerda.
	 * <br>- No agrupamento <b>vertical</b>, o inicio do primeiro meld, comeca no eixo e os demais
	 * melds, conforme existam, descem e direita.
	 * </br> 
	 * <br>- <b>0 graus</b>: <i>horizontal</i>           - melds comeca na esquerda e descem para baixo</br>     
	 * <br>- <b>90 graus</b>: <i>invertido vertical</i>  - melds comeca na direita e descem para baixo</br>
	 * <br>- <b>180 graus</b>: <i>invertido horizontal</i> - melds comeca na direita e descem para cima</br>
	 * <br>- <b>270 graus</b>: <i>vertical</i> - melds  comeca na esquerda e sobem para baixo</br>
	 *
	 * @param sX The world X position for initial part (the left) of meld. It located in middle left
	 * @param sY The world Y position for initial part (the left) of meld. It located in middle left 
	 * @param rot The world rotation for meld. The rotation axis will be at left, middle (x,0.5*height).
	 * @param w The meld area width.  
	 * @param h The meld area height
	 * @param marginLeft The meld margin left.  
	 * @param marginTop The meld margin top.
	 * @param cardW The card width. 
	 * @param cardH The card height.
	 *
	 */
	public MeldsOnTable(float sX, float sY, float rot, float w, float h,
						float marginLeft, float marginTop,						
						float cardW, float cardH) {
		
		//posicionamento e dimensionamento da area
		startX = sX;
		startY = sY;		
		rotation = rot;
		
		// Converts degrees to radians (pi/180). rotCos and rotSin are cached here and recomputed
		// in update(), because rotation is public and may be changed directly.
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		// This constructor keeps no end margin, so width, height and fullHeight equal the given
		// size. marginEndX and marginEndY keep their 50 defaults, and the frame extends that far
		// beyond the area.
		width = w;
		height = h;
		fullHeight = h;
		
		marginX = marginLeft;
		marginY = marginTop;
		
		cardWidth = cardW;
		cardHeight = cardH;

		//escala inicial
		actualScale = originalScale - 2*stepScale;
		
		//cria um array de melds inicialmente vazio
		melds = new ArrayList<MeldSprite>();
		
		meldBase = new Meld(WILD_RANKS, RULES);
	}
	
	/**
	 * Cria um novo agrupamento de melds com margens finais, posicionado conforme parametros passados.
	 * As proporcoes sao baseadas na altura, assim pode-se usar esse agrupamento
	 * tanto na horizontal quanto na vertical.
	 * As coordenadas e angulos, se referem ao eixo de inicio, de forma que:
	 * <br>- No agrupamento <b>horizontal</b>, o inicio do primeiro meld, comeca no eixo e os demais
	 * melds, conforme existam, descem e esquerda.
	 * <br>- No agrupamento <b>vertical</b>, o inicio do primeiro meld, comeca no eixo e os demais
	 * melds, conforme existam, descem e direita.
	 * </br> 
	 * <br>- <b>0 graus</b>: <i>horizontal</i>           - melds comeca na esquerda e descem para baixo</br>     
	 * <br>- <b>180 graus</b>: <i>invertido horizontal</i> - melds comeca na direita e descem para cima</br>
	 * <br>- <b>270 graus</b>: <i>vertical</i>           - melds  comeca na esquerda e sobem para baixo</br>
	 * <br>- <b>90 graus</b>: <i>vertical invertido</i>   - melds comeca na direita e descem para baixo</br>
	 *
	 * @param sX The world X position for initial part (the left) of meld. It located in middle left
	 * @param sY The world Y position for initial part (the left) of meld. It located in middle left 
	 * @param rot The world rotation for meld. The rotation axis will be at left, middle (x,0.5*height).
	 * @param w The meld area width.  
	 * @param h The meld area height
	 * @param marginLeft The meld margin left.  
	 * @param marginTop The meld margin top.
	 * @param marginEndX The meld margin width end
	 * @param marginEndY The meld margin height end
	 * @param cardW The card width. 
	 * @param cardH The card height.
	 *
	 */
	public MeldsOnTable(float sX, float sY, float rot, float w, float h,
						float marginLeft, float marginTop,
						float marginEndX, float marginEndY,
						float cardW, float cardH) {

		//posicionamento e dimensionamento da area
		startX = sX;
		startY = sY;		
		rotation = rot;
		
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		// width and height exclude the end margins, while fullHeight keeps the whole h. For
		// example, h 200 and marginEndY 50 give height 150, and frame text added later is placed
		// in the bottom 50.
		width = w - marginEndX;
		height = h - marginEndY;
		fullHeight = h;
		
		marginX = marginLeft;
		marginY = marginTop;
		
		this.marginEndX = marginEndX;
		this.marginEndY = marginEndY;

		cardWidth = cardW;
		cardHeight = cardH;

		//escala inicial
		actualScale = originalScale - 2*stepScale;
		
		//cria um array de melds inicialmente vazio
		melds = new ArrayList<MeldSprite>();
		
		meldBase = new Meld(WILD_RANKS, RULES);
	}	
	
	/**
	 * Reseta o agrupamento de melds.<br>
	 * Todos os melds sao resetados e retirados dele.<br>
	 */
	public void reset() {

		//reseta cada meld
		for (int i = 0, j = melds.size(); i < j; i++) {
			melds.get(i).reset();		
		}
		//e limpa o array de melds
		melds.clear();

		// Returns to the full originalScale (1.0 by default), not the 0.94 the constructors start
		// from, and to the large type 1.
		actualScale = originalScale;
		meldType = 1;
		
	}
	
	/**
	 * Cria e retorna (ou seta no agrupamento) um novo meld a partir de um conjunto de cartas.
	 * As cartas sao posicionadas na ordem presente na lista de cartas do deck.<br> 
	 * O novo meld eh inserido na ultima posicao a direita
	 *  de todos os melds existentes, caso queira formatar um ordem diferente use sort()
	 * 
	 * @param cards The cards to put into new meld.<br>
	 * @return The created meld sprite.<br>
	 */	
	public MeldSprite createNewMeld(Deck cards) {
		return createNewMeld(cards, melds.size());
	}
	
	/**
	 * Cria e retorna (ou seta no agrupamento) um novo meld a partir de um conjunto de cartas.
	 * As cartas sao posicionadas na ordem presente na lista de cartas do deck.<br> 
	 * @param cards The cards to put into new meld.<br>
	 * @param position The position where new meld is inserted. Position zero is on left.<br> 
	 * @return The created meld sprite.<br>
	 */
	public MeldSprite createNewMeld(Deck cards, final int position) {

		//direcao 1: horizontal
		if (DIRECTION == 1) {
			return createNewBuracoMeld(cards, position);
		} else {
			return createNewBurracoMeld(cards, position);
		}
	}

	private MeldSprite createNewBurracoMeld(Deck cards, final int position) {
		
		MeldSprite meld;
		
		//se ainda tem cards no array principal
		if (cards.numCards > 0) {
			
			//cria novo meld
			if (position >= 0 && position <= melds.size()) {
				
				// An empty deck or a position outside 0..melds.size() returns null without
				// changing the group; melds.size() itself appends.
				meld = new MeldSprite(cardWidth, cardHeight, 0.0f, 0.0f, 0.0f);
				meld.setScale(actualScale);
				meld.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
				meld.meld.setRules(RULES);
				meld.meld.sortBy(SORT_TYPE);
				meld.meld.wildRanks = WILD_RANKS;
				meld.setDirection(DIRECTION);
				meld.setType(meldType);
				meld.meld.testHalfClean = CHECK_HALF_CLEAN;
				meld.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
				meld.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
				meld.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;
				// The meld joins the group only if it accepted the cards. After sort() its index
				// can differ from position unless SORT_MELDS is SORT_NONE.
				if (meld.add(cards)) {
					//insere o novo meld na posicao fornecida
					melds.add(position, meld);
					meld.update();
					sort();
					return meld;
				}
			}
		}
		
		return null;
	}
	
	private MeldSprite createNewBuracoMeld(Deck cards, final int position) {
		
		MeldSprite meld;
		
		//se ainda tem cards no array principal
		if (cards.numCards > 0) {
			
			//cria novo meld
			if (position >= 0 && position <= melds.size()) {
				
				meld = new MeldSprite(cardWidth, cardHeight, 0.0f, 0.0f, 0.0f);
				meld.setScale(actualScale);
				meld.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
				meld.meld.setRules(RULES);
				meld.meld.sortBy(SORT_TYPE);
				meld.meld.wildRanks = WILD_RANKS;
				meld.setDirection(DIRECTION);
				meld.setType(meldType);
				meld.meld.testHalfClean = CHECK_HALF_CLEAN;
				meld.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
				meld.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
				meld.highlightColor500 = HIGHLIGHT_COLOR_500;
				meld.highlightColor1000 = HIGHLIGHT_COLOR_1000;
				meld.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;
				meld.highlightColorHalfClean = HIGHLIGHT_COLOR_HALFDIRTY;
				if (meld.add(cards)) {
					//insere o novo meld na posicao fornecida
					melds.add(position, meld);
					meld.update();
					sort();
					return meld;
				}
			}
		}
		
		return null;
	}	
	
	/**
	 * Cria meld especial de um conjunto de cartas so para jogar 3 vermelho.<br>
	 * @param cards The cards to put into new meld.<br>
	 * @param position The position where new meld is inserted. Position zero is on left.<br> 
	 * @return The created meld sprite.<br>
	 */
	public MeldSprite createNewRedThreeMeld(Deck cards, final int position) {		

		MeldSprite meld;
		
		//obrigatorio que tenham cards no array
		if (cards.numCards > 0) {
			
			//posicao valida?
			if (position >= 0 && position <= melds.size()) {
				
				meld = new MeldSprite(cardWidth, cardHeight, 0.0f, 0.0f, 0.0f);
				//regra 4: meld de 3 vermelho
				meld.meld.setRules(4);
				meld.setScale(actualScale);
				meld.meld.sortBy(SORT_TYPE);
				meld.meld.wildRanks = WILD_RANKS;
				meld.setDirection(DIRECTION);
				meld.setType(meldType);
				if (meld.add(cards)) {
					//insere o novo meld na posicao fornecida
					melds.add(position, meld);
					meld.update();
					sort();
					return meld;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Remove meld especifico, resetando-o e retirando-o da area de melds.
	 * 
	 * @param meld Meld to remove.<br>
	 * @return if specified meld exist on meld group and could be removed, then true<br> 
	 */
	public boolean removeMeld(MeldSprite meld) {
		
		int i;
		
		//procura a posicao do meld
		i = melds.indexOf(meld);
		
		//se nao foi achado
		if (i < 0) {
			return false;
		} else {
			meld.reset();
			melds.remove(i);
			sort();
			return true;
		}
	}
	

	/**
	 * Adiciona card ao meld no agrupamento.<br>
	 *   
	 * @param meld Meld to add cards on it.<br> 
	 * @param card Card to insert in meld.<br>
	 * @return True if specified meld exist on meld group and new card could be added, else false.<br>  
	 */	
	public boolean addToMeld(MeldSprite meld, Card card) {
		

		//verifica se ele existe no agrupamento
		if (melds.indexOf(meld) < 0) return false;
		// Adding cards neither sorts the group nor lays it out again; call update() afterwards to
		// reposition.
		return meld.add(card);
	}
	
	/**
	 * Adiciona um novo deck de cards ao meld no agrupamento.<br>
	 *  
	 * @param meld Meld to insert new cards in it.<br>
	 * @param cards Deck of cards to insert in meld.<br>
	 * @return True if sucessful
	 */	
	public boolean addToMeld(MeldSprite meld, Deck cards) {

		//verifica se ele existe no agrupamento
		if (melds.indexOf(meld) < 0) return false;
		return meld.add(cards);
	}	
	
	/**
	 * Testa se as cartas existentes no deck parametro podem formar um meld valido.<br>
	 * Todas cartas existentes no deck serao analisadas.<br>
	 * 
	 * @param cards Deck of cards to create meld.<br>
	 * @return true if is possible to make a valid meld with cards, else false.<br>
	 */
	public boolean canCreateMeld(Deck cards) {

		// meldBase is reset before each test so that only the given deck's cards are judged.
		meldBase.reset();
		return meldBase.canBeAdded(cards);
	}
	
	/**
	 * Atualiza os atributos de o agrupamento de melds (posicao, rotacao, dimensoes, etc)
	 * Todos melds dentro do agrupamento sao atualizados em suas posicoes.<br>
	 */	
	public void update() {
		
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		//atualiza o agrupamento conforme a direcao (1: horizontal)
		if (DIRECTION == 1) {
			updateHor();
		} else {
			updateVer();
		}
		
		// Unlike update(boolean), this also refreshes the frame.
		updateFrame();
	}
	
	/**
	 * Atualiza os atributos de o agrupamento de melds (posicao, rotacao, dimensoes, etc)<br>
	 * Todos melds dentro do agrupamento sao atualizados em suas posicoes<br>
	 * e caso tenha o touch area, pode ser atualizado tambem (depende do parametro).<br>
	 * @param includeTouchArea Se true, tambem atualiza o tamanho e posicao da area do touch caso tenha<br>
	 */	
	public void update(boolean includeTouchArea) {		

		// touchArea exists only after setOnTouchCallBack. The width and height used here exclude
		// the end margins.
		if (includeTouchArea && touchArea != null) {
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			touchArea.setWidth(width);
			touchArea.setHeight(height);
		}
		
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);

		//atualiza o agrupamento conforme a direcao (1: horizontal)
		if (DIRECTION == 1) {
			updateHor();
		} else {
			updateVer();
		}
	}

	/**
	 * update dos melds no sentido horizontal, distribuindo-os em linhas.<br>
	 */
	private void updateHor() {
				
		int i, j, row, size = melds.size();
		float left = 0.0f, prevleft = 0.0f, rowLeft, top;
		boolean inside;
		int itop;

		//posiciona o primeiro meld - o alinhamento eh sempre em cima
		if (size > 0) {
			
			//movimenta nele ateh a posicao inicial correta
			melds.get(0).startX = startX + marginX*rotCos;
			melds.get(0).startY = startY + marginX*rotSin;
			// marginX is applied along the rotated x axis (cos, sin) and marginY along its
			// perpendicular (-sin, cos). At rotation 90 the first meld ends at (startX - marginY,
			// startY + marginX).
			melds.get(0).startX += marginY * (-rotSin);
			melds.get(0).startY += marginY * (rotCos);
			melds.get(0).rotation = rotation;
			melds.get(0).targetY = 0.0f;
			melds.get(0).setDirection(DIRECTION);
			melds.get(0).setType(meldType);
			melds.get(0).update();
		}
		
		//posiciona os demais
		for (i = 1; i < size; i++) {

			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			melds.get(i).update();
			left = marginX;
			// Only melds already on the top row (targetY 0) push this one to the right. For
			// example, marginX 10 and two top-row melds 40 wide give left = 10 + 42 + 42 = 94.
			for (j = 0; j < i; j++) {
				//um novo meld faz a "marge" apenas qdo estao na mesma linha de cima
				if (melds.get(j).targetY == 0) {
					left += melds.get(j).width + MELD_SPACING;
				}
			}
			
			//se nao caber na linha de cima... busca linha onde caiba
			inside = true;
			// A meld that would cross the right edge of width goes to the first lower row with
			// room, trying rows up to 49.
			if ( !(left + melds.get(i).width <= width) ) {

				inside = false;
				left = prevleft;
				top = 0.0f;
				
				for (row = 1; !inside && row < 50; row++) {
					// Row r starts r card heights (at the current scale) plus 2 px spacing below
					// the top row. For example, cardHeight 100 at scale 0.94 gives rows at 96, 192
					// and 288. The search stops once a row would not fit entirely inside height.
					top = row * (cardHeight*actualScale + MELD_SPACING);
					// Rows are matched by the integer part of targetY, which holds exactly the top
					// value written below. Truncating both sides keeps float rounding from
					// splitting one row into two.
					itop = (int)(top);

					//se a linha nao cabe na area, nem vale a pena testar as demais
					if (height - top < cardHeight*actualScale) break;

					//checa se cabe nela
					rowLeft = marginX;
					for (j = 0; j < i; j++) {
						//um novo meld faz a "marge" apenas qdo estao na mesma linha
						if ((int)melds.get(j).targetY == itop) {
							rowLeft += melds.get(j).width + MELD_SPACING;
						}
					}
					
					//se conseguiu caber
					if (rowLeft + melds.get(i).width <= width) {
						left = rowLeft;
						inside = true;
					}
				}
				
				//acabou vendo todas as linhas e nenhuma coube... :-( 
				//entao escala pra baixo e repete tudo de novo!
				if (!inside) {
					// When no row has room, the whole group is shrunk one step and laid out again
					// from the start. The recursive call positions every meld, so inside stays
					// false and this pass does not move the current meld.
					reduceMeldScale();
					updateHor();
				}
			} else {
				//se vai na linha principal, entao ele se alinha por cima
				top = 0.0f;
			}

			if (inside) {
				// targetY keeps the row offset without marginY so later melds can group by row;
				// marginY is added only to the screen position.
				melds.get(i).targetY = top;
				top += (marginY);
				melds.get(i).startX = startX + left*rotCos;
				melds.get(i).startY = startY + left*rotSin;
				melds.get(i).startX += top * (-rotSin);
				melds.get(i).startY += top * (rotCos);
				
				melds.get(i).rotation = rotation;
				melds.get(i).update();
			}
			
			prevleft = left;
		}
	}
	
	/**
	 * Shrinks in two stages. With more than 2 melds, a group still of type 1 first switches to the
	 * smaller type 2 without changing scale. After that, each call lowers actualScale by stepScale
	 * down to a floor of stepScale.
	 */
	private void reduceMeldScale() {

		//se eh o tipo grande (1), ao reduzir ele passa para o tipo pequeno (2)
		if (meldType == 1  && melds.size() > 2) {
			meldType = 2;
			return;
		}
		
		//caso tenha chego no menor valor nao tem mais onde reduzir
		if (actualScale == stepScale) return;
		
		//se ainda da pra reduzir a escala atual, reduz ainda mais
		actualScale -= stepScale;
		// Clamping sets the floor exactly to stepScale, which the equality test above relies on to
		// stop. For example, from 0.94 in steps of 0.03 the scale reaches about 0.04, then 0.01 is
		// raised to 0.03.
		if (actualScale < stepScale) actualScale = stepScale;
		
		//e atualiza a escala de todos os melds do agrupamento
		int i, j;
		for (i = 0, j = melds.size(); i < j; i++) {
			melds.get(i).setScale(actualScale);
			melds.get(i).update();
		}		
	}
	
	
	/**
	 * update dos melds no sentido vertical.
	 * Em ordem crescente de valores, conforme a ordenacao setada atualmente.<br>
	 */
	private void updateVer() {
		
		int i, size;
		float left;
		
		size = melds.size();

		//calcula o espacamento entre melds para caber todos na largura da area
		double newmargin = width - marginX;
		// newmargin ends up as how many card widths, padded by 1%, fit in width minus marginX. For
		// example, width 500, marginX 0 and a 60 px card at scale 1 give 500 / 60.6, about 8.25,
		// so 8 melds fit side by side.
		double cardWMargin = cardWidth * actualScale;
		cardWMargin *= 1.01;		
		newmargin = newmargin / cardWMargin;
		float margin = cardWidth*actualScale + MELD_SPACING;
		if (size > (int)newmargin) {
			// With more melds than that, they overlap at an even step that keeps the last one
			// inside the area. In the example above, 10 melds are placed (500 - 60) / 9.3, about
			// 47.3 px apart.
			margin = (width - marginX - cardWidth * actualScale) / (size - 0.7f) ;

			//se eh pequeno demais, eh melhor reduzir o tamanho geral
			if (margin < cardWidth*0.35*actualScale) {
				// A step under 35% of a scaled card width (21 px for a 60 px card at scale 1)
				// triggers a scale reduction and a fresh layout.
				reduceMeldScale();
				updateVer();
				return;
			}
		}
		
		for (i = 0; i < size; i++) {
			
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			//ordenacao 6 usada nos melds verticais
			if (melds.get(i).meld.cardsSortType != 6) {
				// The vertical layout uses card sort type 6. Sorting only when the type differs
				// avoids re-sorting every meld on each update.
				melds.get(i).meld.sortBy(6);
			}
			melds.get(i).update();

			//se o meld ficou mais alto que a area... reduz a escala de todos
			if ( melds.get(i).height > height ) {
				// One meld taller than the area shrinks the whole group and restarts the layout;
				// the return keeps this pass from placing melds at the old scale.
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		for (i = 0; i < size; i++) {
			// Melds sit side by side at i * margin along the rotated x axis, all at the same
			// marginY offset.
			left = i * margin;
			melds.get(i).startX = startX + (marginX + left) * rotCos;
			melds.get(i).startY = startY + (marginX + left) * rotSin;
			melds.get(i).startX += marginY * (-rotSin);
			melds.get(i).startY += marginY * (rotCos);
			melds.get(i).rotation = rotation;
			melds.get(i).update();
		}
	}

	/**
	 * Atualiza as regras usadas pelo meld base. Qdo alterado RULES e WILD_RANKS.<br>
	 */
	public void updateRules() {
		// Call this after changing RULES or WILD_RANKS; the new meldBase is shared by every group.
		meldBase = new Meld(WILD_RANKS, RULES);
	}
	
	/**
	 * Ordena os melds do agrupamento conforme o rank principal de cada meld.<br>
	 */
	public void sort() {

		// Sorting uses each meld's mainRank. Collections.sort is stable, so melds with equal rank
		// keep their order, and unknown SORT_MELDS values leave the list as it is.
		if (SORT_MELDS == SORT_NONE) return;
		
		switch (SORT_MELDS) {
			
		//ordena do maior para o menor
		case SORT_RANK_DEC:
			Collections.sort(melds, new Comparator<MeldSprite>() {
				public int compare (MeldSprite arg0, MeldSprite arg1) {
					if (arg0.meld.mainRank < arg1.meld.mainRank) return 1; 
					else if (arg0.meld.mainRank > arg1.meld.mainRank) return -1; 
					else return 0;  
				}
			});
			break;
			
		//ordena do menor para o maior
		case SORT_RANK_ASC:
			Collections.sort(melds, new Comparator<MeldSprite>() {
				public int compare (MeldSprite arg0, MeldSprite arg1) {
					if (arg0.meld.mainRank < arg1.meld.mainRank) return -1; 
					else if (arg0.meld.mainRank > arg1.meld.mainRank) return 1; 
					else return 0;  
				}
			});
			break;
		}
	}

	
	/**
	 * Habilita toques no agrupamento: nos melds e na area abaixo deles.<br>
	 */
	public void enableTouchAction() {
		//liberando os melds
		enableTouchMelds();
		enableTouchTable();
	}
	
	/**
	 * Desabilita todos os toques no agrupamento: nos melds e na area abaixo deles.<br>
	 */
	public void disableTouchAction() {
		//desabilitando melds
		disableTouchMelds();
		disableTouchTable();
	}
	
	/**
	 * Permite que a area abaixo do agrupamento seja clicavel.<br>
	 * Somente eh liberado caso a area de touch e o callback da area tenham sido setados.<br>
	 */
	public void enableTouchTable() {

		// The area stays hidden when enabled; it is shown only as a highlight while a touch is
		// over it.
		if (touchArea != null && areaCallBack != null) {
			isAreaTouchEnabled = true;
			touchArea.setVisible(false);
		} else {
			isAreaTouchEnabled = false;
		}
	}
	
	/**
	 * Desabilita o toque na area abaixo do agrupamento.<br>
	 */
	public void disableTouchTable() {
		isAreaTouchEnabled = false;
		if (touchArea != null) touchArea.setVisible(false);
	}
	
	/**
	 * Permite que os melds sejam clicaveis.<br>
	 * Somente eh liberado caso a area de touch e o callback dos melds tenham sido setados.<br>
	 */
	public void enableTouchMelds() {

		// Meld touches also require touchArea, since only its handler dispatches them. Any meld
		// left selected is collapsed first.
		if (touchArea != null && meldCallBack != null) {
			isMeldTouchEnabled = true;
			if (selectedMeld != null) {
				selectedMeld.onUnselected();
				restoreMeld(selectedMeld);
				selectedMeld = null;
			}
		} else {
			isMeldTouchEnabled = false;
		}
	}
	
	/**
	 * Desabilita o toque nos melds.<br>
	 */
	public void disableTouchMelds() {

		isMeldTouchEnabled = false;
		if (selectedMeld != null) {
			selectedMeld.onUnselected();
			restoreMeld(selectedMeld);
			selectedMeld = null;
		}
	}
	
	/**
	 * Seta os callbacks chamados para informar o click na area de click e
	 * o meld clicado, e cria a area para clicar. 
	 *
	 * @param areaCallBack CallBack interface for meld area;
	 * @param meldCallBack CallBack interface for clicked meld.
	 *
	 */	
	public void setOnTouchCallBack(IMeldAreaSelectCallBack areaCallBack, IMeldSelectCallBack meldCallBack) {
		
		//sem callback, desabilita o respectivo toque
		if (areaCallBack == null) disableTouchTable();
		if (meldCallBack == null) disableTouchMelds();
		this.areaCallBack = areaCallBack;
		// A new touch rectangle is built on every call, at the current position and size, and it
		// replaces the previous touchArea.
		this.meldCallBack = meldCallBack;
		
		//cria a area para clicar
		touchArea = new Rectangle(startX, startY, width, height) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				//toque desabilitado: desmarca o meld selecionado ou esconde a area
				if (!touchEnabled) {
					// touchEnabled starts false, so until setTouchEnabled(true) a touch only
					// collapses the selected meld or hides the highlight. The event is still
					// consumed.
					if (selectedMeld != null) {
						selectedMeld.onUnselected();
						restoreMeld(selectedMeld);
						selectedMeld = null;
					} else {
						touchArea.setVisible(false);
					}
					return true;
				}

				switch(pSceneTouchEvent.getAction()) {

				case TouchEvent.ACTION_DOWN:
				case TouchEvent.ACTION_MOVE:
					
					int i,j;
					i = melds.size();
					boolean selected = false;
					
					//se houve movimentacao... so trata apos alguns eventos
					if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
						// Moves are ignored entirely while meld touch is off. Otherwise only every
						// maxEvts-th move is handled: numEvts counts 1 to 4 and returns, and is
						// reset to 0 after a handled event.
						if (!isMeldTouchEnabled) return true;
						numEvts++;
						if (numEvts < maxEvts) return true;
					}					

					//procura o meld tocado, do ultimo para o primeiro
					for (j = i - 1; j >= 0 && !selected; j--) {
						// Searching from the last meld to the first makes the later meld in the
						// list win where two overlap.
						if (melds.get(j).contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {

							if (selectedMeld != melds.get(j)) {
								//se tinha outro meld clicado anteriormente
								if (selectedMeld != null) {
									//desclica o anterior
									selectedMeld.onUnselected();
									//e recolhe o anterior
									restoreMeld(selectedMeld);									
								}
				                //marca o novo meld tocado
								if (isMeldTouchEnabled) {
									melds.get(j).onSelected();
								} else {
									// With meld touch off, a touched meld is still expanded
									// through the alternative selection, but releasing it does not
									// reach meldCallBack.onSelect.
									melds.get(j).onSelectedAlternative();
								}

								//se tinha alguem antes, libera agora sua Zdepth
								if (selectedMeld != null) selectedMeld.setTop(true);

								expandMeld(melds.get(j));
								//e guarda ele como selecionado
								selectedMeld = melds.get(j);
								
								//se tinha touchArea visivel, esconde
								if (touchArea.isVisible()) {
									touchArea.setVisible(false);
								}								
							}
							selected = true;
							break;
						}
					}
					
					//se nenhum meld foi tocado
					if (!selected) {
						//se algum meld foi marcado antes, o desmarca
						if (selectedMeld != null) {
							selectedMeld.onUnselected();
							restoreMeld(selectedMeld);
							selectedMeld = null;
						}
						//se existe area de touch, entao sera feito agora
						if (isAreaTouchEnabled) {
							if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
								touchArea.setVisible(true);
							} else if (touchArea.isVisible()) {
									touchArea.setVisible(false);
							}
						}
					}
					numEvts = 0;
					break;
					
				case TouchEvent.ACTION_UP:
					
					//se tinha algum meld selecionado
					if (selectedMeld != null) {
						// Release collapses the selected meld before reporting it. The area
						// callback runs only when no meld was selected and the point lies inside
						// the area.
						selectedMeld.onUnselected();
						restoreMeld(selectedMeld);
						if (isMeldTouchEnabled) {
							meldCallBack.onSelect(selectedMeld);
						}
						selectedMeld = null;
						break;
					} else { 
						//nenhum meld selecionado: informa o toque na area
						if (isAreaTouchEnabled) {
							if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
								areaCallBack.onSelect();
							}							
						}	
						//tira display do sinalizador de touch
						touchArea.setVisible(false);
					}
				}
				
				return true;
			}
		}; 
		// Rotating around the top-left corner keeps the rectangle pivoting on startX, startY, like
		// the melds.
		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		
		touchArea.setVisible(false);
    	
		// A half-transparent colour is used when the area is shown as a touch highlight.
		touchArea.setColor(0.83f,0.75f,0.43f,0.5f);

	}

	/**
	 * Expande o meld, mantendo-o dentro dos limites do agrupamento.<br>
	 * 
	 * @param meld The meld to expand
	 */
	private void expandMeld(MeldSprite meld) {

		// Any exception is logged and swallowed so the touch handling goes on. The clamping below
		// handles only rotations of exactly 0, 90, 180 and 270 degrees and the listed equivalents;
		// any other angle leaves the expanded meld unmoved.
		try {
			meld.expand();
			meld.setScale(1.0f);
			meld.setTop(false);
			meld.update();
			
			//direcao 1: horizontal
			if (DIRECTION == 1) {
				//se esta na horizontal normal
				if (rotation == 0.0f || rotation == 360.0f) {
					// The expanded meld is at scale 1.0, so it is pulled back if its far end
					// passes the group's end. For example, startX 100 and width 400 give a limit
					// of 500, and a meld at 450 that is 80 wide moves left by 30 to 420.
					float movement = (startX + width) - (meld.startX + meld.width);
					//se passou do limite... volta ele
					if (movement < 0.0f) {
						meld.startX += movement;
						meld.update();
					}
				} else if (rotation == 90.0f || rotation == -270.0f) {
					float movement = (startY + width) - (meld.startY + meld.width);
					//se passou do limite... volta ele
					if (movement < 0.0f) {
						meld.startY += movement;
						meld.update();
					}
				} else if (rotation == 180.0f || rotation == -180.0f) {
					float movement = (startX - width) - (meld.startX - meld.width);
					//se passou do limite... volta ele
					if (movement > 0.0f) {
						meld.startX += movement;
						meld.update();
					}
				} else if (rotation == 270.0f || rotation == -90.0f) {
					float movement = (startY - width) - (meld.startY - meld.width);
					//se passou do limite... volta ele
					if (movement > 0.0f) {
						meld.startY += movement;
						meld.update();
					}
				}
			} else {
				if (rotation == 0.0f || rotation == 360.0f) {
					float movement = (startY + height) - (meld.startY + meld.height);
					//se passou do limite... apenas atualiza
					if (movement < 0.0f  && meld.startY > meld.cardHeight) {
						// In the vertical layout at 0 and 180 degrees, an overflowing meld is only
						// refreshed, not shifted.
						meld.update();
					}
				} else if (rotation == 90.0f || rotation == -270.0f) {
					float movement = (startX - height) - (meld.startX - meld.height);
					//se passou do limite... volta ele
					if (movement > 0.0f) {
						meld.startX += movement;
						meld.update();
					}
				} else if (rotation == 180.0f || rotation == -180.0f) {
					float movement = (startY - height) - (meld.startY - meld.height);
					//se passou do limite... apenas atualiza
					if (movement > 0.0f) {
						meld.update();
					}
				} else if (rotation == 270.0f || rotation == -90.0f) {
					float movement = (startX + height) - (meld.startX + meld.height);
					//se passou do limite... volta ele
					if (movement < 0.0f) {
						meld.startX += movement;
						meld.update();
					}
				} 				
			}			
			
			cardsAnimation.animate(meld, false, true, 0.1f, null);

		} catch (Exception e) {
			Log.e("Buraco", "Null Exception expanding meld on table");
			e.printStackTrace();
		}
	}

	/**
	 * Restaura os atributos originais do meld ao estado original.<br>
	 * 
	 * @param meld The meld to restore
	 */
	private void restoreMeld(MeldSprite meld) {

		try {
			// Returns the meld to the group's current type and scale before the group is laid out
			// again, then notifies meldCallBack.
			if (meld.type != meldType) {
				meld.setType(meldType);
			}
			meld.setScale(actualScale);
			meld.update();
			
			//atualiza e anima o agrupamento todo
			update();
			cardsAnimation.animate(this, true, AnimationSpeed.CARD_MOVE[0], null);
			
			meldCallBack.onMeldCompressed();
			
		} catch (Exception e) {
			Log.e("Buraco", "Null Exception on restoring meld on table");
			e.printStackTrace();
		}
	}
	
	/**
	 * Gera o conjunto de strings para save do armazenamento de cartas dos melds.<br>
	 * A String eh formada segundo formato de representacao de deck em deck.save.<br>
	 * Melds de 3 vermelho nao sao salvos.<br>
	 * 
	 * @return A string array to save all melds
	 */
	public String[] save() {
		int i, j;
		
		// Index i matches meld i; the slots of red-three melds stay null.
		String[] save = new String[melds.size()];
		for (i = 0, j = melds.size(); i < j; i++) {
			if(isNotRedThreeMeld(melds.get(i).meld))
				save[i] =  melds.get(i).meld.cards.save();
		}
		
		return save;
	}
	
	private boolean isNotRedThreeMeld(Meld meld) {
		//regra 4: meld de 3 vermelho
		return !((meld.rules & 4) != 0);
	}

	/**
	 * Restaura todos os estados dos melds, baseado 
	 * em dados anteriormente gerados com save()<br>
	 *  
	 * @param save A string array with melds encoded data saved
	 * @param sourceCards Deck to use as "global" source of cards
	 * 
	 * @return True
	 */
	public boolean load(String[] save, Deck sourceCards) {
		// One Deck is reused for every entry. Each entry is appended through createNewMeld, and
		// true is returned whatever that call yields.
		Deck cardsLoad = new Deck();
		int i, j;
		
		for (i = 0, j = save.length; i < j; i++) {
			cardsLoad.load(save[i], sourceCards);
			createNewMeld(cardsLoad);
		}
		
		return true;
	}

	/**
	 * Cria e retorna um IEntity para ser adicionado na Scene para ser exibido o frame de area, 
	 * alinhado conforme rotation e inicio startX,startY do agrupamento de melds.<br>
	 * 
	 * @param scale The frame scale.<br>
	 * @return um IEntity da area de frame, para add na scene.<br>
	 */
	public IEntity createFrame(float scale) {
		
		if (frame == null) {
			frame = new Entity();
			
			// The 1 px lines start as placeholders until updateFrame sets their real ends. They
			// are built only once, so later calls just rescale and reposition the frame.
			frameLine1 = new Line(0.0f, 0.0f, 1.0f, 1.0f, 1);
	        frameLine1.setAlpha(0.7f);
	        frameLine2 = new Line(0.0f, 0.0f, 1.0f, 1.0f, 1);
	        frameLine2.setAlpha(0.7f);
	        frameLine3 = new Line(0.0f, 0.0f, 1.0f, 1.0f, 1);
	        frameLine3.setAlpha(0.7f);
	        frameLine4 = new Line(0.0f, 0.0f, 1.0f, 1.0f, 1);
	        frameLine4.setAlpha(0.7f);
	        
	        frame.attachChild(frameLine1);
	        frame.attachChild(frameLine2);
	        frame.attachChild(frameLine3);
	        frame.attachChild(frameLine4);
		}
        frame.setScale(scale);
        
        updateFrame();
        return frame;
	}
	
	/**
	 * Add text in frame bottom left on frame.<br>
	 */
	public void addFrameText(ChangeableText text) {
		
		// Only one frame text is kept; later calls are ignored.
		if (frameText != null) return;
		
		frameText = text;
		// The text goes bottom-left, 3 px from the left with its bottom 2 px above fullHeight, so
		// it sits in the end margin when it is shorter than marginEndY.
		frameText.setPosition(3.0f, fullHeight - frameText.getHeight() - 2);

		frame.attachChild(frameText);
	}
		
	/**
	 * Add text in frame bottom right on frame, with the given placement.<br>
	 */
	public void addFrameText(ChangeableText text, int textPlacement) {
		
		if (frameText != null) return;
		
		frameTextPlacement = textPlacement;
		frameText = text;
		// The text is right-aligned to width, which stops before marginEndX. textPlacement is
		// stored for updateFrame.
		frameText.setPosition(width - frameText.getWidth() - 3.0f, 
				fullHeight - frameText.getHeight() - 2);

		frame.attachChild(frameText);
	}
		
	/**
	 * Add text in frame bottom right or inverted top left on frame.<br>
	 */
	public void addFrameText(ChangeableText text, boolean isInverted) {
		
		// The inverted flag is stored before the early return, so updateFrame uses it even when a
		// text was already added.
		isFrameTextInverted = isInverted;
		if (isFrameTextInverted) {
			
			if (frameText != null) return;
			
			frameText = text;

			frameText.setRotationCenter(0, 0);
			
			//com rotacao de 90 graus o texto nao eh invertido
			if (rotation != 90.0f) {
				// Turned 180 degrees around its top-left corner, the text is anchored at the right
				// end. At exactly 90 degrees it stays upright at the left.
				frameText.setRotation(180.0f);
				frameText.setPosition(width - frameText.getWidth() - 3.0f,
						fullHeight - frameText.getHeight() - 2);
			} else { 
				frameText.setRotation(0.0f);
				frameText.setPosition(3.0f, 
						fullHeight - frameText.getHeight() - 2);
			}
			
			frame.attachChild(frameText);
			
		} else {
			addFrameText(text);
		}

	}
	
	/**
	 * Update the frame visual.<br>
	 */
	public void updateFrame() {
		
		//ainda nao foi setado
		if (frame == null) return;
		
		frame.setPosition(startX, startY);
		frame.setRotation(rotation);
		
        // Lines are inset by 1 px and span width + marginEndX by height + marginEndY. For example,
        // w 400 with marginEndX 50 gives width 350 and a top line from 1 to 399.
        frameLine1.setPosition(1.0f, 1.0f, width + marginEndX - 1.0f, 1.0f);
        frameLine2.setPosition(1.0f, 1.0f, 1.0f, height + marginEndY - 1.0f);
        frameLine3.setPosition(1.0f, height + marginEndY - 1.0f, width + marginEndX - 1.0f, height + marginEndY - 1.0f);
        frameLine4.setPosition(width + marginEndX - 1.0f, 1.0f, width + marginEndX - 1.0f, height + marginEndY - 1.0f);

        if (frameText != null) {
        	
        	// Left or right placement puts the text just above height, the bottom of the meld
        	// area, rather than the fullHeight used by addFrameText, and repositions it on each
        	// update.
        	if (frameTextPlacement != FRAME_TEXT_CENTER) {
        		if (isFrameTextInverted && rotation != 90.0f) {

        			frameText.setRotation(180.0f);
        			frameText.setPosition(width - frameText.getWidth() - 3.0f,
        					height - frameText.getHeight() - 2);

        		} else { 
        			frameText.setRotation(0.0f);
        			frameText.setPosition(3.0f, height - frameText.getHeight() - 2);
        		}
        	} else {
        		// Centred placement spans the full frame width and sits 2 px above the bottom,
        		// including marginEndY.
        		if (isFrameTextInverted && rotation != 90.0f) {
        			frameText.setRotation(180.0f);
        			frameText.setPosition((width + marginEndX - frameText.getWidth()) * 0.5f, 
        					height + marginEndY - frameText.getHeight() -2);
        		} else { 

        			//versao sem rotation...
            		frameText.setRotation(0.0f);
        			frameText.setPosition((width + marginEndX - frameText.getWidth()) * 0.5f, 
        					height + marginEndY - frameText.getHeight() -2);
        		}
        	}
        }

	}
	
	/**
	 * Oculta ou desoculta o frame do agrupamento de melds na area.<br>
	 */
	public void showFrame(boolean visible) {

		//ainda nao foi setado
		if (frame == null) return;

		// Only the lines are toggled; the text is shown or hidden through showFrameText.
		frameLine1.setVisible(visible);
		frameLine2.setVisible(visible);
		frameLine3.setVisible(visible);
		frameLine4.setVisible(visible);
	}
	
	/**
	 * Oculta ou desoculta o frame text do agrupamento de melds na area.<br>
	 */
	public void showFrameText(boolean visible) {

		//somente se ja foi setado
		if (frameText != null) frameText.setVisible(visible);
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public String getCleanLegend() {
		return cleanLegend;
	}

	/**
	 * The legends are static, so setting one changes it for every group.
	 */
	public void setCleanLegend(String cleanLegend) {
		MeldsOnTable.cleanLegend = cleanLegend;
	}

	public String getDirtyLegend() {
		return dirtyLegend;
	}

	public void setDirtyLegend(String dirtyLegend) {
		MeldsOnTable.dirtyLegend = dirtyLegend;
	}

}
