/*
 * Relays page events, with kind choosing the behaviour. Kind 1 reacts to a and c by calling
 * b(false) on its target. Kind 2 holds a list of callbacks and forwards a, b and c to each in
 * insertion order, while other kinds ignore a and b. A ConcurrentModificationException raised
 * while forwarding comes out as IllegalStateException.
 */
package Ali.Xanite;

// ViewPager2's own callbacks that the app's build had merged into CallbackDispatcher (kinds 1 and
// 2: FragmentStateAdapter's FragmentMaxLifecycleEnforcer and CompositeOnPageChangeCallback). Kept
// verbatim, out of the build; the app uses kind 0 only.
final class CallbackDispatcherLibraryKinds {

    // Forwards every event to the callbacks collected in the list.
    public CallbackDispatcher() {
        this.kind = 2;
        // Three is only the starting capacity; the list grows as callbacks are added.
        this.target = new ArrayList<>(3);
    }

    @Override // b2.j
    public void a(int i) {
        // Kind 0 ignores this event; only c() updates the wizard.
        switch (this.kind) {
            case 1:
                ((a2.d_2) this.target).b(false);
                return;
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.target;
                    // Size is read once before the loop, and callbacks run in insertion order.
                    int size = arrayList.size();
                    // Because size was fixed before the loop, a callback added during dispatch is
                    // not reached until the next event.
                    int i2 = 0;
                    while (i2 < size) {
                        Object obj = arrayList.get(i2);
                        i2++;
                        ((b2.j) obj).a(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override // b2.j
    public void b(int i, float f, int i2) {
        // Only kind 2 forwards this event; kinds 0 and 1 ignore it.
        switch (this.kind) {
            case 2:
                try {
                    ArrayList arrayList = (ArrayList) this.target;
                    int size = arrayList.size();
                    int i3 = 0;
                    while (i3 < size) {
                        Object obj = arrayList.get(i3);
                        i3++;
                        ((b2.j) obj).b(i, f, i2);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    /**
     * Unlike a and b, c has no ignoring branch: every value other than 1 forwards the event to
     * each list entry.
     */
    public final void c(int i) {
        switch (i2) {
            case 1:
                ((a2.d_2) obj).b(false);
                return;
            default:
                try {
                    ArrayList arrayList = (ArrayList) obj;
                    int size = arrayList.size();
                    while (i3 < size) {
                        Object obj2 = arrayList.get(i3);
                        i3++;
                        ((b2.j) obj2).c(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }
}
