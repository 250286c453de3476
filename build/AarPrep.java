// Build helper run by the pom (antrun, generate-sources): puts the AARs on the class path,
// prepares their resources for Debian's aapt v1, merges the assets, runs aapt and writes
// Robolectric's test_config.properties; builds the question bank (assets db/yunauto.db) from its
// SQL script. Usage: java -cp <asm, sqlite-jdbc> build/AarPrep.java <basedir> <map2d jar>
import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class AarPrep {
    /**
     * Both are set once at the start of main from the first argument; target is the build output
     * folder every other path is resolved under.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path aarFiles = target.resolve("aar-files");
        Path assets = target.resolve("assets");
        Path resRoot = target.resolve("res");
        // Assets and the app's processed resources are rebuilt on every run, while each AAR's
        // unpacked folder and resources are cached behind its marker.
        deleteTree(assets);
        deleteTree(resRoot.resolve("app"));
        List<String> resDirs = new ArrayList<>();
        // A TreeSet, so packages named by several AARs appear once, in sorted order, in
        // --extra-packages.
        Set<String> packages = new TreeSet<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarFiles)) {
            // Sorting fixes the order of resource folders and of asset copies, so when two AARs
            // ship the same asset path the later name in this order wins.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Example: a file "androidx.core.core.aar" gives the name "androidx.core.core", which
            // selects the lStar rewrite below.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            Path marker = dir.resolve(".done");
            boolean test = name.startsWith("androidx.test");
            // Work is redone when the marker is missing or older than the AAR, so replacing an AAR
            // triggers a fresh unpack.
            if (!Files.exists(marker) || Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                unzip(aar, dir, null);
                // Classes from androidx.test AARs go to the test class path only.
                Path classesOut = target.resolve(test ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    // Only the scwang90 jars have their classes rewritten; every other jar is
                    // copied byte for byte.
                    unzip(jar, classesOut, name.startsWith("io.github.scwang90") ? AarPrep::toAndroidX : null);
                }
                deleteTree(resRoot.resolve(name));
                if (Files.isDirectory(dir.resolve("res"))) {
                    copyRes(dir.resolve("res"), resRoot.resolve(name), name.equals("androidx.core.core"));
                }
                // The marker is created only after every step above succeeds, so a failed run
                // unpacks again next time.
                Files.createFile(marker);
            }
            // Test AARs add no resources, packages or assets to the app.
            if (test) continue;
            if (Files.isDirectory(resRoot.resolve(name))) resDirs.add(resRoot.resolve(name).toString());
            // The package attribute of each AAR manifest is what aapt needs for --extra-packages
            // to generate that library's R class.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
        }
        // jar assets (AMap 2D map), then the app's own
        unzipAssets(Paths.get(args[1]), assets);
        // App assets are copied last and overwrite any AAR or map asset with the same path.
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);
        Files.createDirectories(assets);
        // The question bank: assets db/yunauto.db made from the committed script.
        Path db = assets.resolve("db/yunauto.db");
        Files.createDirectories(db.getParent());
        // The old database is removed so the script always runs against a new, empty file.
        Files.deleteIfExists(db);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement st = c.createStatement()) {
            // The script is split on a semicolon followed by optional whitespace and a newline;
            // blank chunks, such as the one after the final statement, are skipped.
            for (String sql : Files.readString(base.resolve("src/main/db/yunauto.sql")).split(";\\s*\\n")) {
                if (!sql.isBlank()) st.executeUpdate(sql);
            }
        }
        copyRes(base.resolve("src/main/res"), resRoot.resolve("app"), false);
        // Index 0 puts the app first: aapt lets the leftmost -S folder win when a resource is
        // defined in several, so app resources override library ones.
        resDirs.add(0, resRoot.resolve("app").toString());

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "21", "--target-sdk-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk"));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // --extra-packages makes aapt write an R class for each library package into rDir as well
        // as the app's.
        cmd.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("app-resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from the test class path to find the packaged resources,
        // manifest, assets and R package.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + target.resolve("app-resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.p244860950.yqz\n");
    }

    // The resource rules aapt v1 needs (see ../shared/android-build.md).
    static void copyRes(Path from, Path to, boolean core) throws IOException {
        // A missing source still leaves an empty output folder, so the path handed to aapt exists.
        if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Relative paths are kept, so res/layout/a.xml lands at to/layout/a.xml.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                // Only XML files are rewritten; images and other files are copied as they are.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = Files.readString(f);
                // Matches every values folder, including qualified ones such as values-v21.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // Example: <id name="title"/> becomes <item type="id" name="title"/>.
                    x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // A format on an attribute from the android namespace is dropped, with the
                    // format either before or after name; <attr name="android:textSize"
                    // format="dimension"/> becomes <attr name="android:textSize"/>.
                    x = x.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                         .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    // For androidx.core only, the reference to the framework attribute
                    // android:lStar is swapped for a local float attribute named android_lStar.
                    if (core) x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                } else {
                    // In layouts, drawables and other non-values XML, "@id/x" becomes "@+id/x",
                    // which declares the id where it is used.
                    x = x.replaceAll("\"@id/", "\"@+id/");
                }
                Files.writeString(out, x);
            }
        }
    }

    // SmartRefreshLayout 2.1.0 names android.support classes: point them at AndroidX.
    static byte[] toAndroidX(byte[] cls) {
        Map<String, String> map = new HashMap<>();
        Remapper r = new Remapper() {
            @Override public String map(String n) {
                // Names outside android/support pass through untouched; s is the simple name with
                // any inner-class suffix, so android/support/design/widget/AppBarLayout$Behavior
                // keeps "AppBarLayout$Behavior".
                if (!n.startsWith("android/support/")) return n;
                String s = n.substring(n.lastIndexOf('/') + 1);
                if (n.startsWith("android/support/annotation/")) return "androidx/annotation/" + s;
                if (n.startsWith("android/support/design/widget/AppBarLayout")) return "com/google/android/material/appbar/" + s;
                if (n.startsWith("android/support/design/widget/CoordinatorLayout")) return "androidx/coordinatorlayout/widget/" + s;
                if (n.startsWith("android/support/design/widget/TabLayout")) return "com/google/android/material/tabs/" + s;
                // Order matters: the animation and ViewPager/PagerAdapter prefixes are tested
                // before the general v4/view prefix, which would otherwise send them to
                // androidx/core/view.
                if (n.startsWith("android/support/v4/view/animation/")) return "androidx/interpolator/view/animation/" + s;
                if (n.startsWith("android/support/v4/view/ViewPager") || n.startsWith("android/support/v4/view/PagerAdapter")) return "androidx/viewpager/widget/" + s;
                // Example: android/support/v4/view/ViewCompat gives s "ViewCompat" and maps to
                // androidx/core/view/ViewCompat.
                if (n.startsWith("android/support/v4/view/")) return "androidx/core/view/" + s;
                if (n.startsWith("android/support/v4/widget/")) return "androidx/core/widget/" + s;
                if (n.startsWith("android/support/v4/content/")) return "androidx/core/content/" + s;
                if (n.startsWith("android/support/v4/graphics/")) return "androidx/core/graphics/" + s;
                if (n.startsWith("android/support/v4/app/")) return "androidx/fragment/app/" + s;
                if (n.startsWith("android/support/v7/widget/")) return "androidx/recyclerview/widget/" + s;
                if (n.startsWith("android/support/v7/app/")) return "androidx/appcompat/app/" + s;
                // Other support names not listed here stay as they are.
                return n;
            }
        };
        ClassReader reader = new ClassReader(cls);
        // Flags 0 keep the class's existing max stack and frames, which renaming types does not
        // change.
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassRemapper(writer, r), 0);
        return writer.toByteArray();
    }

    /**
     * unzip applies a Rewrite to .class entries only; toAndroidX fits it through a method
     * reference.
     */
    interface Rewrite { byte[] apply(byte[] cls); }

    static void unzip(Path zip, Path to, Rewrite rewrite) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are skipped, so the jars' manifests and service files are not
                // copied into the shared classes folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path falls outside the destination, such as one
                // starting with "../", is skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Each entry is read whole into memory before any rewrite.
                byte[] data = in.readAllBytes();
                if (rewrite != null && e.getName().endsWith(".class")) data = rewrite.apply(data);
                Files.write(out, data);
            }
        }
    }

    static void unzipAssets(Path jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().startsWith("assets/")) continue;
                // substring(7) drops the "assets/" prefix: "assets/a/b.png" is written to
                // to/a/b.png.
                Path out = to.resolve(e.getName().substring(7)).normalize();
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                // Existing files are replaced, so later calls overwrite earlier copies of the same
                // path.
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse sorting puts every path after its parent first, so files and subfolders are
            // deleted before the folder that holds them.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
