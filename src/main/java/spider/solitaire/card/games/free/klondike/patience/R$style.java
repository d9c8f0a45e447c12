/*
 * Holds four consecutive style and theme resource ids, 2131952181 to 2131952184, as int constants.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952181;
    public static final int mbridge_reward_theme = 2131952182;
    public static final int mbridge_transparent_common_activity_style = 2131952183;
    public static final int mbridge_transparent_theme = 2131952184;
}
