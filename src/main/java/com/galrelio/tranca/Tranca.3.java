package com.galrelio.tranca;

import android.graphics.Color;
import android.graphics.Typeface;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Tranca extends BaseGameActivity implements IServerCommandCallBack {

	private Scene mScene;
	private TextureRegion mMenuBackgroundTextureRegion;
	private TiledTextureRegion thinkingTextureRegion;
	private RepeatingSpriteBackground bkgTexture1;
	private BitmapTextureAtlas[] cardTexture;
    public Typeface font;
    private Font mFont;
    private float cardScale;
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	private BitmapTextureAtlas mFontTexture; // on the GPU. 
	private BitmapTextureAtlas arrowTextureAtlas; // on the GPU. 
	private BitmapTextureAtlas buttonsTextureAtlas; // on the GPU. 
	private BitmapTextureAtlas btnExpandCardsTextureAtlas; // on the GPU. 
	private BitmapTextureAtlas thinkingTexture; // on the GPU. 
	private BitmapTextureAtlas keyTexture; // on the GPU. 
	private TextureRegion arrowTextureRegion;
	private TextureRegion btnExpandCardsTextureRegion;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;


	
	@Override
	public void onLoadResources() {

		// Textures
		
		for (int i=0; i<3; i++)
			cardTexture[i] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Each deck image sits at 0,0 of its own 512x512 atlas. All three are loaded together
		// below.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		
		TextureManager textureManager = mEngine.getTextureManager();
		ITexture[] textures = new ITexture[] { cardTexture[0], cardTexture[1], cardTexture[2] };
		textureManager.loadTextures(textures);

		final BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);

		// The region is 480 wide and 800 tall, the camera size turned on its side. Starting at 2,2
		// it ends at 482,802, inside the 512x1024 atlas.
		this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(textureAtlas, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(textureAtlas);


		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The strip is cut into 8 frames side by side in a single row.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture, this, "gfx/thinking.png", 0, 0, 8, 1);
		this.mEngine.getTextureManager().loadTexture(this.thinkingTexture);
		
		// Text: "Key Actions" image with the text translated into each language
		String languageCode = this.getString(R.string.language_code);
		this.keyTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The file name is built from the language_code string resource, so an asset must exist
		// for each value that resource takes.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/key_actions_" + languageCode + ".png", 0,0);
		// This icon is placed at x=290 in a 512-wide atlas, so the key_actions image for every
		// language must be at most 290 px wide, and the icon at most 222 px, or they overlap.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/pot_card_icon.png", 290,0);
		this.mEngine.getTextureManager().loadTexture(this.keyTexture);
		
	

		// Background			
		bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.png"));
		bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.png"));
		bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.png"));
		bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, this.mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.png"));
		
		// Fonts
		this.mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The font size is 28 scaled by cardScale and truncated by the int cast, e.g. a cardScale
		// of 0.9 gives 25.2, so 25 px.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(28 * cardScale), true, Color.WHITE);		
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
		
		
		// Font
	    Typeface font;
	    font = Typeface.createFromAsset( getAssets(), "fonts/KOMIKAX_0.ttf" );
	    this.font = font;	// Evitar warnings de 'local nao usado' :)
	    
    	this.arrowTextureAtlas = new BitmapTextureAtlas(64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.arrowTextureAtlas, this, "gfx/seta_amarela.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.arrowTextureAtlas);
    	// The region 1,1 to 43,26 stays inside the 64x32 atlas.
    	this.arrowTextureRegion = TextureRegionFactory.extractFromTexture(this.arrowTextureAtlas, 1, 1, 42, 25, false);

    	this.btnExpandCardsTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.btnExpandCardsTextureAtlas, this, "gfx/btn_expand_cards.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.btnExpandCardsTextureAtlas);
    	// The region 1,1 to 85,48 stays inside the 128x64 atlas.
    	this.btnExpandCardsTextureRegion = TextureRegionFactory.extractFromTexture(this.btnExpandCardsTextureAtlas, 1, 1, 84, 47, false);



    	this.buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
    	this.mEngine.getTextureManager().loadTexture(this.buttonsTextureAtlas);

    	
	}

	@Override
	public Scene onLoadScene() {
		mScene = new Scene();

		// Once a touch-down lands on an area, later move and up events still go to that area, even
		// when the finger leaves it.
		mScene.setTouchAreaBindingEnabled(true);
		// The topmost area gets the touch first.
		mScene.setOnAreaTouchTraversalFrontToBack();
		
		return mScene;
	}

	
}
