/*
 * Immutable value holder that describes a driver library, with value equality over all six of its
 * fields.
 */
package Ali.Xanite;

import java.util.Objects;

public final class DriverMetadata {
    public final String name;
    public final String description;
    public final String author;
    public final String libraryName;
    public final int minApi;
    public final String path;

    public DriverMetadata(String name, String description, String author,
                          String libraryName, int minApi, String path)
    {
        this.name = name;
        this.description = description;
        this.author = author;
        this.libraryName = libraryName;
        this.minApi = minApi;
        this.path = path;
    }

    /**
     * Fields are compared in declaration order, and the first mismatch returns false. String
     * fields may be null, and two nulls compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DriverMetadata)) {
            return false;
        }
        DriverMetadata other = (DriverMetadata) o;
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(description, other.description)) {
            return false;
        }
        if (!Objects.equals(author, other.author)) {
            return false;
        }
        if (!Objects.equals(libraryName, other.libraryName)) {
            return false;
        }
        if (minApi != other.minApi) {
            return false;
        }
        if (!Objects.equals(path, other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31, and null strings count as 0.
        // For example, with every string null and minApi 21, the steps give 0, 0, 0, 0, then (21 +
        // 0) * 31 = 651, and a null path adds 0, so the result is 651. Overflow wraps as in
        // ordinary int arithmetic.
        int result = (name == null ? 0 : name.hashCode()) * 31;
        result = (result + (description == null ? 0 : description.hashCode())) * 31;
        result = (result + (author == null ? 0 : author.hashCode())) * 31;
        result = (result + (libraryName == null ? 0 : libraryName.hashCode())) * 31;
        result = (Integer.hashCode(minApi) + result) * 31;
        return result + (path != null ? path.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "DriverMetadata(name=" + name + ", description=" + description + ", author=" + author
                + ", libraryName=" + libraryName + ", minApi=" + minApi + ", path=" + path + ")";
    }
}
