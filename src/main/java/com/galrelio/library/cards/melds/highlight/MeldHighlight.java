/*
 * A rectangle that keeps an optional text legend centred inside it. setLegend attaches the text as
 * a child with its scale and rotation origin at its top-left corner, and setPosition and setWidth
 * recompute the centred offset after each change.
 */
package com.galrelio.library.cards.melds.highlight;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;

public class MeldHighlight extends Rectangle {

	private ChangeableText legend;

	public MeldHighlight(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		updateLegendPosition();
	}

	@Override
	public void setRotation(float pRotation) {
		super.setRotation(pRotation);
	}

	@Override
	public void setWidth(float pWidth) {
		super.setWidth(pWidth);
		updateLegendPosition();
	}

	public ChangeableText getLegend() {
		return legend;
	}

	public void setLegend(ChangeableText legend) {
		if (legend != null) {
			this.legend = legend;
			this.legend.setScaleCenter(0, 0);
			this.legend.setRotationCenter(0, 0);
			updateLegendPosition();
			this.attachChild(legend);
		}
	}

	private void updateLegendPosition() {
		if (legend != null) {
			// The legend is a child, so its offset is local to the rectangle: a 100-wide box with
			// a 40-wide legend gives x = 30.
			float legendX = (this.getWidth() - legend.getWidth()) * 0.5f;
			float legendY = (this.getHeight() - legend.getHeight()) * 0.5f;
			legend.setPosition(legendX, legendY);
		}
	}

}
