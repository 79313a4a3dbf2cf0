/**
 * One slot of a SlotPool. startX is the slot's own index, startY the item id, endX the count and
 * endY the gem set into it (-1 for none). An inactive slot is empty.
 */
public class Region {

	boolean active;
	short startX;
	short startY;
	short endX;
	short endY;

	// 建立一个空的份额
	public Region(short aStartX, short aStartY, short aEndX, short aEndY) {
		startX = aStartX;
		startY = aStartY;
		endX = aEndX;
		endY = aEndY;
	}

	// 设定并启用份额
	public final void setBounds(short aStartX, short aStartY, short aEndX, short aEndY) {
		startX = aStartX;
		startY = aStartY;
		endX = aEndX;
		endY = aEndY;
		active = true;
	}

	// 清空份额
	public final void reset() {
		setBounds((short) -1, (short) -1, (short) -1, (short) -1);
		// active is cleared after setBounds sets it, so a reset slot is empty with every field -1.
		active = false;
	}
}
