/*
 * Immutable value holding the outcome of one dashboard import plan: the HDD file, the working,
 * source and backup directories, a summary, an optional boot note and two boot flags. equals,
 * hashCode and toString each cover all eight fields in declaration order.
 */
package Ali.Xanite;

import java.io.File;

public final class DashboardImportPlan {
    public final File hddFile;
    public final File workingDir;
    public final File sourceDir;
    public final File backupDir;
    public final String summary;
    /**
     * May be null; equals compares it with Objects.equals, and hashCode counts it as 0.
     */
    public final String bootNote;
    public final boolean bootAliasCreated;
    public final boolean retailBootReady;

    public DashboardImportPlan(File hddFile, File workingDir, File sourceDir, File backupDir, String summary, String bootNote, boolean bootAliasCreated, boolean retailBootReady) {
        // Only workingDir is checked for null at construction; the other references are stored as
        // given.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workingDir, "workingDir");
        this.hddFile = hddFile;
        this.workingDir = workingDir;
        this.sourceDir = sourceDir;
        this.backupDir = backupDir;
        this.summary = summary;
        this.bootNote = bootNote;
        this.bootAliasCreated = bootAliasCreated;
        this.retailBootReady = retailBootReady;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DashboardImportPlan)) return false;
        DashboardImportPlan otherPlan = (DashboardImportPlan) other;
        // Fields are compared in declaration order and the method stops at the first mismatch.
        if (!this.hddFile.equals(otherPlan.hddFile)) return false;
        if (!java.util.Objects.equals(this.workingDir, otherPlan.workingDir)) return false;
        if (!this.sourceDir.equals(otherPlan.sourceDir)) return false;
        if (!this.backupDir.equals(otherPlan.backupDir)) return false;
        if (!this.summary.equals(otherPlan.summary)) return false;
        if (!java.util.Objects.equals(this.bootNote, otherPlan.bootNote)) return false;
        if (this.bootAliasCreated != otherPlan.bootAliasCreated) return false;
        if (this.retailBootReady != otherPlan.retailBootReady) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the same fields equals uses, so equal plans hash alike.
        // Example: two plans differing only in retailBootReady differ in the final
        // Boolean.hashCode term.
        int result = this.hddFile.hashCode() * 31;
        result = (result + this.workingDir.hashCode()) * 31;
        result = (result + this.sourceDir.hashCode()) * 31;
        result = (result + this.backupDir.hashCode()) * 31;
        result = (result + this.summary.hashCode()) * 31;
        String note = this.bootNote;
        int noteHash = note == null ? 0 : note.hashCode();
        result = (((result + noteHash) * 31) + Boolean.hashCode(this.bootAliasCreated)) * 31;
        return Boolean.hashCode(this.retailBootReady) + result;
    }

    @Override
    public final String toString() {
        return "DashboardImportPlan(hddFile=" + this.hddFile + ", workingDir=" + this.workingDir + ", sourceDir=" + this.sourceDir + ", backupDir=" + this.backupDir + ", summary=" + this.summary + ", bootNote=" + this.bootNote + ", bootAliasCreated=" + this.bootAliasCreated + ", retailBootReady=" + this.retailBootReady + ")";
    }
}
