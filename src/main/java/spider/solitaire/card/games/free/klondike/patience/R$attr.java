/*
 * Holds six consecutive Android attribute resource ids, 2130968952 through 2130968957, each one
 * higher than the last in name order.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$attr {
    public static final int mbridge_click = 2130968952;
    public static final int mbridge_data = 2130968953;
    public static final int mbridge_effect = 2130968954;
    public static final int mbridge_effect_strategy = 2130968955;
    public static final int mbridge_report = 2130968956;
    public static final int mbridge_strategy = 2130968957;
}
