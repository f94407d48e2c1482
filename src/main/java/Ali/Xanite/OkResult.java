/*
 * Success variant of ClaimOutcome wrapping the JSONObject it is given.
 */
package Ali.Xanite;

import org.json.JSONObject;

public final class OkResult extends ClaimOutcome {
    public final JSONObject json;

    public OkResult(JSONObject jSONObject) {
        this.json = jSONObject;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkResult)) {
            return false;
        }
        OkResult okResult = (OkResult) obj;
        // org.json's JSONObject does not override equals, so two OkResults are equal only when
        // they wrap the same JSONObject instance, not merely equal contents.
        return java.util.Objects.equals(this.json, okResult.json);
    }

    @Override
    public final int hashCode() {
        return this.json.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(json=" + this.json + ")";
    }
}
