/*
 * Declares no array resource ids, because the class has no members.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$array {}
