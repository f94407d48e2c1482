package Ali.Xanite;

// Library callbacks that the app's build had merged into MultiActionHandler (kinds 3 to 5: file
// list labels and an IO-error flag of library code that no app code constructs). Kept verbatim,
// out of the build.
final class MultiActionHandlerLibraryKinds {
    public final Object h(Object obj) {
        switch (this.kind) {
            case 3:
                b5.e_2 fileList = (b5.e_2) obj2;
                int pos = ((Integer) obj).intValue();
                // e and f are parallel arrays read at the same position. The label is e[pos], a
                // colon, then the b() text of f[pos].
                return fileList.e[pos] + ": " + fileList.f[pos].b();
            case 4:
                d5.m_2 tmdFileList = (d5.m_2) obj2;
                int pos2 = ((Integer) obj).intValue();
                return tmdFileList.e[pos2] + ": " + tmdFileList.j(pos2).b();
            default:
                e2.f_2 cipherSink = (e2.f_2) obj2;
                // The exception itself is ignored; only the l flag is raised.
                IOException e2 = (IOException) obj;
                cipherSink.l = true;
                return unit;
        }
    }
}
