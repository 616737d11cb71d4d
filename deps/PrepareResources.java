/*
 * Runs as a fixed pipeline in main: merge the classes, gather every macro, then per AAR record its
 * R.txt symbols, extract and compile its resources, then compile the app's resources, link
 * everything into one table, and finally write library R classes from that table's symbols. Steps
 * share only files under TARGET plus two maps built in main, the macro bodies and the per-package
 * symbol sets, which must be complete before extraction and R writing use them. The merged jar and
 * each compiled zip are rebuilt only when older than their AARs. The app archive, gen and the link
 * run every time.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step of the deps module (run by exec-maven-plugin as a single-file Java program).
 * Arguments: TARGET APP_RES APP_MANIFEST FRAMEWORK_RES_APK.
 * Reads TARGET/aars/*.aar and writes:
 *  - TARGET/aar-classes.jar: the classes of every AAR, merged;
 *  - TARGET/res/NAME: each AAR's resources, made readable for Debian's aapt2 (API 29): folders -v30 and up
 *    dropped, material's macros inlined, androidx.core's android:lStar styleable attr renamed;
 *  - TARGET/resources.apk, TARGET/AndroidManifest.xml: the linked resources and manifest Robolectric loads;
 *  - TARGET/gen: R.java of the app (from aapt2) and of every library package (from the AAR's R.txt, with the
 *    ids of the linked table).
 */
public class PrepareResources {
    /**
     * Group 1 is the API level of a "-vNN" qualifier that ends the folder name or is followed by
     * another "-": "values-v31" gives 31, "drawable-v21-night" gives 21, and "values-vi" does not
     * match.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");
    /**
     * Non-greedy and DOTALL, so each definition is matched up to its own closing tag even across
     * lines. Group 1 is the name and group 2 the raw body.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Only the first package attribute found in the text counts.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path appRes = Paths.get(args[1]);
        Path manifest = Paths.get(args[2]);
        String framework = args[3];
        List<Path> aars;
        // Sorting fixes the AAR order, which decides the first class copy kept in mergeClasses,
        // the macro body that wins a clash, and the order of the -R overlays.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        mergeClasses(aars, target.resolve("aar-classes.jar"));

        Map<String, String> macros = new HashMap<>();
        // Macros from every AAR are gathered before any extraction, so a file can use a macro
        // defined in another AAR. On a name clash the later AAR's body wins.
        for (Path aar : aars) collectMacros(aar, macros);

        // TreeMap writes packages in name order. The LinkedHashSet keeps R.txt order and drops
        // repeats when two AARs share a package.
        Map<String, Set<String>> librarySymbols = new TreeMap<>();
        List<Path> compiled = new ArrayList<>();
        for (Path aar : aars) {
            // For example "core-1.9.0.aar" becomes "core-1.9.0". That name places the extracted
            // folder and compiled zip, and its "core-1." prefix enables the lStar rename.
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                String pkg = packageOf(zip);
                ZipEntry rtxt = zip.getEntry("R.txt");
                // An AAR without a manifest package or an R.txt adds no symbols, though its
                // resources are still compiled.
                if (pkg != null && rtxt != null) {
                    Set<String> symbols = librarySymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>());
                    for (String line : new String(zip.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] f = line.trim().split(" ");
                        // R.txt lines read "int string app_name 0x7f..." or "int[] styleable Foo {
                        // ... }", so fields 1 and 2 give keys like "string app_name". Blank or
                        // short lines are skipped.
                        if (f.length >= 3) symbols.add(f[1] + " " + f[2]);
                    }
                }
                Path out = target.resolve("compiled").resolve(name + ".zip");
                // An AAR with no resource files has no compiled zip and no -R argument, although
                // its symbols were already recorded.
                boolean hasRes = zip.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
                if (!hasRes) continue;
                // Added before the freshness check so an up-to-date zip is still linked.
                compiled.add(out);
                // The compile is skipped only when the zip is strictly newer than the AAR. Equal
                // times recompile.
                if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(aar)) > 0) continue;
                Path res = target.resolve("res").resolve(name);
                extractRes(zip, res, macros, name.startsWith("core-1."));
                Files.createDirectories(out.getParent());
                run("aapt2", "compile", "--dir", res.toString(), "-o", out.toString());
            }
        }

        Path appZip = target.resolve("compiled-app.zip");
        Files.deleteIfExists(appZip);
        // The app archive is deleted and recompiled every run, so app edits always reach the link.
        run("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString());
        Path gen = target.resolve("gen");
        // Wiping gen removes R classes of packages that are no longer linked.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The linked R.txt written here is the only source of real ids for writeLibraryR.
        // --auto-add-overlay lets the -R archives add resources the app does not declare.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework,
                "--manifest", manifest.toString(), "-o", target.resolve("resources.apk").toString(),
                "--java", gen.toString(), "--output-text-symbols", target.resolve("R.txt").toString(),
                "--auto-add-overlay", appZip.toString()));
        for (Path c : compiled) { link.add("-R"); link.add(c.toString()); }
        run(link.toArray(new String[0]));
        Files.copy(manifest, target.resolve("AndroidManifest.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // The app's own R already comes from aapt2's --java, so writeLibraryR skips this package.
        String appPackage = packageOf(Files.readString(manifest));
        writeLibraryR(target.resolve("R.txt"), librarySymbols, appPackage, gen);
    }

    static String packageOf(ZipFile zip) throws IOException {
        ZipEntry m = zip.getEntry("AndroidManifest.xml");
        return m == null ? null : packageOf(new String(zip.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
    }

    static String packageOf(String manifest) {
        Matcher m = PACKAGE.matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** Merges every AAR's classes.jar (and libs/*.jar) into one jar; the first copy of a class wins. */
    static void mergeClasses(List<Path> aars, Path out) throws IOException {
        if (Files.exists(out)) {
            boolean fresh = true;
            // With an empty AAR list, `fresh` stays true and an existing jar is kept.
            for (Path aar : aars) fresh &= Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(aar)) > 0;
            if (fresh) return;
        }
        // One set spans every jar of every AAR, so the first entry name in sorted AAR order wins
        // and later copies are dropped.
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
                        String n = e.getName();
                        if (!(n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) continue;
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                String cn = c.getName();
                                // Manifests and signature files of the source jars are left out,
                                // so the merged jar carries none of them.
                                if (c.isDirectory() || cn.matches("META-INF/.*\\.(SF|RSA|DSA)|META-INF/MANIFEST.MF")) continue;
                                if (!seen.add(cn)) continue;
                                // A new entry with only the name is written, using the stream's
                                // default deflate, which needs no size or CRC in advance.
                                zos.putNextEntry(new ZipEntry(cn));
                                jar.transferTo(zos);
                                zos.closeEntry();
                            }
                        }
                    }
                }
            }
        }
    }

    static void collectMacros(Path aar, Map<String, String> macros) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
                // Any res/values* folder counts, for example values-night, not only plain values.
                if (!e.getName().startsWith("res/values") || !e.getName().endsWith(".xml")) continue;
                Matcher m = MACRO.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static void extractRes(ZipFile zip, Path res, Map<String, String> macros, boolean renameLStar) throws IOException {
        // The folder is wiped first so files from a previous extraction cannot linger.
        deleteTree(res);
        for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
            String n = e.getName();
            if (!n.startsWith("res/") || e.isDirectory()) continue;
            String[] parts = n.split("/");
            if (parts.length != 3) continue;
            Matcher v = VERSION_QUALIFIER.matcher(parts[1]);
            // "values-v31" is skipped while "values-v21" and unversioned folders are kept.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
            byte[] data = zip.getInputStream(e).readAllBytes();
            if (n.endsWith(".xml")) {
                String text = new String(data, StandardCharsets.UTF_8);
                // Definitions are removed here, and their bodies are substituted at each use
                // below.
                text = MACRO.matcher(text).replaceAll("");
                // Up to five passes resolve macros whose bodies use other macros. An unknown name
                // keeps its "@macro/..." text, so the loop still stops after five passes.
                for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                    Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                    m.appendTail(sb);
                    text = sb.toString();
                }
                // Only this exact self-closing form is rewritten.
                if (renameLStar) text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                data = text.getBytes(StandardCharsets.UTF_8);
            }
            Path out = res.resolve(parts[1]).resolve(parts[2]);
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    /** Writes R.java for each library package: the symbols of its R.txt, with the values of the linked table. */
    static void writeLibraryR(Path linkedRtxt, Map<String, Set<String>> librarySymbols, String appPackage, Path gen) throws IOException {
        Map<String, String> values = new HashMap<>();
        Map<String, String> kinds = new HashMap<>();
        for (String line : Files.readAllLines(linkedRtxt)) {
            // The limit of 4 keeps a styleable array's value "{ 0x..., 0x... }" whole in field 3.
            // Field 0 is the kind, "int" or "int[]".
            String[] f = line.trim().split(" ", 4);
            if (f.length < 4) continue;
            values.put(f[1] + " " + f[2], f[3]);
            kinds.put(f[1] + " " + f[2], f[0]);
        }
        for (Map.Entry<String, Set<String>> lib : librarySymbols.entrySet()) {
            if (lib.getKey().equals(appPackage)) continue;
            Map<String, StringBuilder> classes = new LinkedHashMap<>();
            for (String symbol : lib.getValue()) {
                String[] tn = symbol.split(" ");
                String value = values.get(symbol);
                String kind = kinds.get(symbol);
                // A symbol the linked table lacks gets a placeholder so R.java still compiles.
                // "styleable Foo" (no underscore) becomes int[] with "{ }", and "styleable
                // Foo_bar" or any other type becomes int 0.
                if (value == null) {
                    kind = tn[0].equals("styleable") && !tn[1].contains("_") ? "int[]" : "int";
                    value = kind.equals("int[]") ? "{ }" : "0";
                }
                // Inner classes appear in the order each type is first met.
                classes.computeIfAbsent(tn[0], k -> new StringBuilder())
                        .append("    public static final ").append(kind).append(' ').append(tn[1])
                        .append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package ").append(lib.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            src.append("}\n");
            // For example "androidx.core" is written to gen/androidx/core/R.java.
            Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every path before its parent, since a parent sorts before its
            // children, so each folder is empty when deleted.
            for (Path q : s.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output, with errors merged in, is read fully before waitFor, so a full pipe cannot stall
        // the child. It is printed only on failure.
        try (InputStream in = p.getInputStream()) { in.transferTo(out); }
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(out.toString(StandardCharsets.UTF_8));
            // The command in the message is cut to 200 characters.
            throw new IllegalStateException(String.join(" ", cmd).substring(0, Math.min(200, String.join(" ", cmd).length())) + " failed: " + rc);
        }
    }
}
