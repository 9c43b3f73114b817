/*
 * Build helper run by maven-antrun-plugin as `java build/AarHelper.java <target dir> <framework-res.apk>`.
 * Maven puts no AAR on a class path, so this unpacks each AAR listed by dependency:build-classpath
 * (target/aar-main.txt, then the test-only ones of target/aar-test.txt), copies the classes of its
 * classes.jar and libs/*.jar into target/classes (test-only ones into target/test-classes), and runs
 * aapt once over src/main/res and the AARs' res folders. aapt writes R (final ids) for the app and
 * for every library package that has an R.txt, and target/resources.ap_, which Robolectric loads.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarHelper {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        List<String> main = list(target.resolve("aar-main.txt"));
        List<String> test = list(target.resolve("aar-test.txt"));
        test.removeAll(main);

        List<String> aaptArgs = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes,
                "-J", target.resolve("r-tmp").toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", "src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        int n = 0;
        for (String aar : main) {
            Path dir = unpack(Paths.get(aar), target.resolve("aar").resolve((n++) + "-" + Paths.get(aar).getFileName()),
                    target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                aaptArgs.add("-S");
                aaptArgs.add(res.toString());
            }
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (String aar : test) {
            unpack(Paths.get(aar), target.resolve("aar").resolve((n++) + "-" + Paths.get(aar).getFileName()),
                    target.resolve("test-classes"));
        }
        aaptArgs.add("--extra-packages");
        aaptArgs.add(String.join(":", packages));

        Path tmp = target.resolve("r-tmp");
        Files.createDirectories(tmp);
        Process p = new ProcessBuilder(aaptArgs).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // aapt rewrites every R.java on each run: copy only those that changed, so javac does not
        // recompile everything each build.
        Path out = target.resolve("generated-sources").resolve("r");
        try (java.util.stream.Stream<Path> files = Files.walk(tmp)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path dest = out.resolve(tmp.relativize(f).toString());
                byte[] data = Files.readAllBytes(f);
                if (!Files.exists(dest) || !Arrays.equals(data, Files.readAllBytes(dest))) {
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, data);
                }
            }
        }
    }

    static List<String> list(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String s : new String(Files.readAllBytes(file), "UTF-8").trim().split(File.pathSeparator)) {
            if (s.endsWith(".aar")) out.add(s);
        }
        return out;
    }

    /** Unzips the AAR once into its own folder and copies its jars' classes into classesDir. */
    static Path unpack(Path aar, Path dir, Path classesDir) throws IOException {
        Path done = dir.resolve(".done");
        if (Files.exists(done) && Files.exists(classesDir)) return dir;
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                for (Path j : s) jars.add(j);
            }
        }
        for (Path j : jars) unzip(Files.newInputStream(j), classesDir);
        Files.createFile(done);
        return dir;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path dest = dir.resolve(e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(dest);
                } else if (!e.getName().startsWith("META-INF/")) {
                    Files.createDirectories(dest.getParent());
                    Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
