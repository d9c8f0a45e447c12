package spider.solitaire.card.games.free.klondike.patience;

/**
 * Holds no fields, so no menu resource is named through this class.
 */
public final class R$menu {}
