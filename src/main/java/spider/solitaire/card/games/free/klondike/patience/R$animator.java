/*
 * Declares no animator resource ids, because the class body is empty.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$animator {}
