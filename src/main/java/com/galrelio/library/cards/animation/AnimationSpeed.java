package com.galrelio.library.cards.animation;

public class AnimationSpeed {
    /**
     * FAST, NORMAL and SLOW double as indices into the per-speed arrays below. DEFAULT (-1) is not
     * an index and must never reach one.
     */
    public static final int FAST = 0, NORMAL = 1, SLOW = 2, DEFAULT = -1;

    public static final float TICK = 0.25f; //duration of tick (in seconds)
    /**
     * Every per-speed array must hold exactly three entries in FAST, NORMAL, SLOW order.
     */
    public static final float[] CARD_MOVE = {0.4f, 0.9f, 1.4f};
    public static final float CARD_TO_PILE = 0.15f;     //duration of animations when card goes from hand to pile


    private static final float[] CARD_THROW = {0.4f, 0.8f, 1.2f};
    private static final float[] ANIM_DIST_CARDS = {0.08f, 0.5f, 2f};
    private static final float[] ANIM_FLIP = {0.1f, 0.2f, 0.4f};
    private static final float[] ANIM_SHUFFLE = {0.1f, 0.2f, 0.4f};         // time between card added to the new pile and the next one is removed from the hand
    private static final int[] TICK_SHUFFLE = {4, 8, 24};
    private static final int[] TICK_CUT = {4, 4, 4};

    public static int dealingDuration = AnimationSpeed.DEFAULT;
    public static float cardDeal;
    public static float animShuffle;
    public static int tickShuffle;
    public static int tickCut;
    public static float cardThrow;
    public static float cardMove;
    public static float animDistCards;
    public static float animFlip;
    /**
     * Always 0, 1 or 2, because both setters clamp it before indexing.
     */
    private static int type = AnimationSpeed.NORMAL;

    static {
        cardDeal = CARD_MOVE[AnimationSpeed.NORMAL];
        animShuffle = ANIM_SHUFFLE[AnimationSpeed.NORMAL];
        tickShuffle = TICK_SHUFFLE[AnimationSpeed.NORMAL];
        tickCut = TICK_CUT[AnimationSpeed.NORMAL];
        cardThrow = CARD_THROW[AnimationSpeed.NORMAL];
        cardMove = CARD_MOVE[AnimationSpeed.NORMAL];
        animDistCards = ANIM_DIST_CARDS[AnimationSpeed.NORMAL];
        animFlip = ANIM_FLIP[AnimationSpeed.NORMAL];
    }

    /**
     * Only holds static state, so it is never instantiated.
     */
    private AnimationSpeed() {
    }

    /**
     * When the table changes the speed of the animation, it should call this method. Dealing and shuffling
     * animations use the speed set by setDealingDuration instead, unless that one is DEFAULT.
     *
     * @param speed FAST, NORMAL or SLOW; any other value is treated as NORMAL
     */
    public static void setDuration(int speed) {
        if (speed == FAST || speed == NORMAL || speed == SLOW) {
            type = speed;
        } else {
            type = NORMAL;
        }

        //set the cards animations duration
        cardThrow = CARD_THROW[type];
        cardMove = CARD_MOVE[type];
        animFlip = ANIM_FLIP[type];

        //set dealing animations duration
        int alteredType = type;
        if (dealingDuration != DEFAULT) {
            // This check runs again because dealingDuration is public and may be assigned without
            // validation.
            if (dealingDuration == FAST || dealingDuration == NORMAL || dealingDuration == SLOW) {
                alteredType = dealingDuration;
            }
        }
        // Dealing reuses the CARD_MOVE table. For example, table FAST with dealing SLOW gives
        // cardMove 0.4 but cardDeal 1.4.
        cardDeal = CARD_MOVE[alteredType];

        //set shuffle animations duration
        animShuffle = ANIM_SHUFFLE[alteredType];

        //set cut animations duration
        tickCut = TICK_CUT[alteredType];
        tickShuffle = TICK_SHUFFLE[alteredType];

        animDistCards = ANIM_DIST_CARDS[alteredType];
    }

    /**
     * You can set here the specific value to be used for the animations of dealing and shuffling cards
     *
     * @param value FAST, NORMAL, SLOW or DEFAULT; any other value is treated as DEFAULT
     */
    public static void setDealingDuration(int value) {
        // Normalizing here means the else branch below only ever indexes with 0, 1 or 2.
        if (value != FAST && value != NORMAL && value != SLOW && value != DEFAULT) {
            value = DEFAULT;
        }
        dealingDuration = value;

        // This leaves cardThrow, cardMove and animFlip untouched, since they follow only
        // setDuration.
        if (dealingDuration == DEFAULT) {//if in default mode, then copy values from the global animation speed variable
            cardDeal = CARD_MOVE[type];

            //cut
            tickCut = TICK_CUT[type];

            //shuffle
            tickShuffle = TICK_SHUFFLE[type];

            //dist cards(when dealing)
            animDistCards = ANIM_DIST_CARDS[type];

            //shuffle
            animShuffle = ANIM_SHUFFLE[type];
        } else {
            //copy values from the arrays sorted according to the speed parameter
            cardDeal = CARD_MOVE[value];

            //cut
            tickCut = TICK_CUT[value];

            //shuffle
            tickShuffle = TICK_SHUFFLE[value];

            //dist cards(when dealing)
            animDistCards = ANIM_DIST_CARDS[value];

            //shuffle
            animShuffle = ANIM_SHUFFLE[value];
        }
    }
}
