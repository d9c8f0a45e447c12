/*
 * Holds two consecutive Android animation resource ids as compile-time int constants.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130771993;
    public static final int mbridge_reward_activity_stay = 2130771994;
}
