/**
 * Fixed-size pool of Region slots, each starting with four -1 values. allocate passes the slot's
 * own index, then x, y, w, to the first inactive slot, and does nothing if none is inactive.
 * findFree returns the first inactive index, or slots.length when every slot is active.
 */
public class SlotPool {

	Region[] slots;

	public SlotPool(int aPoolSize) {
		slots = new Region[aPoolSize];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Region((short) -1, (short) -1, (short) -1, (short) -1);
		}
	}

	// 指定添加一个有效对象份额
	public final void allocate(short aX, short aY, short aW) {
		for (int i = 0; i < slots.length; i++) {
			if (!slots[i].active) {
				slots[i].setBounds((short) i, aX, aY, aW);
				return;
			}
		}
	}

	// 指定更新一个有效对象份额
	public final void update(int aIndex, short aX, short aY, short aW, short aH) {
		slots[aIndex].setBounds(aX, aY, aW, aH); // 设定一个实例
		return;
	}

	// 查找第一个空闲状态的对象份额
	public final int findFree() {
		for (int i = 0; i < slots.length; i++) {
			if (!slots[i].active) {
				return i;
			}
		}
		return slots.length;
	}
}
