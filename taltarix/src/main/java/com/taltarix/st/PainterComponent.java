package com.taltarix.st;

import java.awt.Component;

/**
 * A component bound to a painter.
 */
class PainterComponent extends Component {
    private final MinPainter painter;

    PainterComponent(MinPainter painter) {
	this.painter = painter;
    }
}
