/*
 * Holds one lobby member as a value: equality needs both id and nickname to match, and a null
 * nickname is allowed.
 */
package Ali.Xanite;

public final class LobbyMember {
    public final int id;
    public final String nickname;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LobbyMember)) {
            return false;
        }
        LobbyMember member = (LobbyMember) obj;
        if (this.id != member.id || !kotlin.jvm.internal.Intrinsics.areEqual(this.nickname, member.nickname)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: for id 1 and a null nickname, (1*31 + 0)*31 = 961, and adding
        // Boolean.hashCode(false), which is 1237, gives 2198.
        int idHash = Integer.hashCode(this.id) * 31;
        int combined = (idHash + (this.nickname == null ? 0 : this.nickname.hashCode())) * 31;
        return Boolean.hashCode(false) + combined;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LobbyMember(id=");
        sb.append(this.id);
        sb.append(", nickname=");
        sb.append(this.nickname);
        // ready is always printed as false, and hashCode mixes in the same constant; no field
        // holds it, so it never affects equality.
        sb.append(", ready=");
        sb.append(false);
        sb.append(")");
        return sb.toString();
    }

    public LobbyMember(int id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }
}
