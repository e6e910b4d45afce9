// Stand-in for Minecraft's Inventory (host stub for building and testing the mod; not the real library).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 items (0-8 hotbar), 36-39 armor, 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks, then fills empty item slots; true if any of the stack went in (it shrinks). */
    public boolean add(ItemStack stack) {
        // Merges and fills only the 36 item slots, in index order, while Minecraft first tries the
        // selected hotbar slot and the offhand when merging.
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack in = items.get(i);
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(getMaxStackSize(in) - in.getCount(), stack.getCount());
                    if (n > 0) {
                        in.grow(n);
                        stack.shrink(n);
                    }
                } else if (pass == 1 && in.isEmpty()) {
                    items.set(i, stack.split(getMaxStackSize(stack)));
                }
            }
        }
        setChanged();
        return stack.getCount() < before;
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int getContainerSize() { return 41; }

    @Override
    public boolean isEmpty() { return compartments.stream().flatMap(List::stream).allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        return list == null ? ItemStack.EMPTY : list.get(s[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int count) { return getItem(slot).split(count); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        if (list != null) {
            list.set(s[0], stack);
        }
    }

    /**
     * Does nothing in this stub, whereas Minecraft's Inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Requires the owning player itself, while Minecraft instead accepts any player close enough
     * to the owner.
     */
    @Override
    public boolean stillValid(Player player) { return player == this.player && !player.isRemoved(); }

    @Override
    public void clearContent() { compartments.forEach(List::clear); }
}
