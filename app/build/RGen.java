import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes one R class per library package with the app's final ids, as the Android build does.
 * Usage: {@code java RGen.java app/R.txt outDir pkg=lib/R.txt ... pkg=@resDir ...}. A package given an R.txt
 * gets the symbols listed there; a package given @resDir gets the symbols that resource folder declares.
 * A symbol that the link dropped is written as 0 (or an empty array), so that code fails softly.
 */
public class RGen {
    static final Pattern VALUE_ELEMENT = Pattern.compile(
            "<(string|color|dimen|style|bool|integer|fraction|plurals|attr|declare-styleable|string-array|integer-array|array|drawable)\\s+[^>]*?name=\"([^\"]+)\"");
    static final Pattern ITEM_TYPE = Pattern.compile("<item\\s+[^>]*?type=\"([a-z]+)\"[^>]*?name=\"([^\"]+)\"|<item\\s+[^>]*?name=\"([^\"]+)\"[^>]*?type=\"([a-z]+)\"");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"\\s*>(.*?)</declare-styleable>", Pattern.DOTALL);
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+name=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, String> app = new TreeMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                app.put(p[1] + " " + p[2], p[0] + " " + p[3]);
            }
        }
        Map<String, Set<String>> packages = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            String pkg = args[i].substring(0, args[i].indexOf('='));
            String src = args[i].substring(args[i].indexOf('=') + 1);
            if (pkg.equals("com.zalvono.securesignin")) {
                continue;
            }
            Set<String> names = packages.computeIfAbsent(pkg, k -> new TreeSet<>());
            if (src.startsWith("@")) {
                declared(Path.of(src.substring(1)), names);
            } else {
                for (String line : Files.readAllLines(Path.of(src))) {
                    String[] p = line.split(" ", 4);
                    if (p.length == 4) {
                        names.add(p[1] + " " + p[2]);
                    }
                }
            }
        }
        for (Map.Entry<String, Set<String>> e : packages.entrySet()) {
            write(Path.of(args[1]), e.getKey(), e.getValue(), app);
        }
    }

    static void declared(Path res, Set<String> names) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).toList();
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String type = dir.split("-")[0];
            String file = f.getFileName().toString();
            if (!type.equals("values")) {
                names.add(type + " " + file.substring(0, file.indexOf('.')));
            }
            if (!file.endsWith(".xml")) {
                continue;
            }
            String text = Files.readString(f, StandardCharsets.UTF_8);
            Matcher m = NEW_ID.matcher(text);
            while (m.find()) {
                names.add("id " + m.group(1).replace('.', '_'));
            }
            if (!type.equals("values")) {
                continue;
            }
            m = VALUE_ELEMENT.matcher(text);
            while (m.find()) {
                String t = switch (m.group(1)) {
                    case "declare-styleable" -> "styleable";
                    case "string-array", "integer-array" -> "array";
                    case "plurals" -> "plurals";
                    default -> m.group(1);
                };
                names.add(t + " " + m.group(2).replace('.', '_'));
            }
            m = ITEM_TYPE.matcher(text);
            while (m.find()) {
                String t = m.group(1) != null ? m.group(1) : m.group(4);
                String n = m.group(2) != null ? m.group(2) : m.group(3);
                names.add(t + " " + n.replace('.', '_'));
            }
            m = STYLEABLE.matcher(text);
            while (m.find()) {
                Matcher a = STYLEABLE_ATTR.matcher(m.group(2));
                while (a.find()) {
                    names.add("styleable " + m.group(1) + "_" + a.group(1).replace(':', '_').replace('.', '_'));
                    if (!a.group(1).startsWith("android:")) {
                        names.add("attr " + a.group(1));
                    }
                }
            }
        }
    }

    static void write(Path out, String pkg, Set<String> names, Map<String, String> app) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        for (String key : names) {
            String type = key.substring(0, key.indexOf(' '));
            String name = key.substring(key.indexOf(' ') + 1);
            String found = app.get(key);
            if (found == null && name.contains("_android_")) {
                found = app.get(type + " " + name.replace("_android_", "_"));
            }
            String decl;
            if (found != null) {
                String kind = found.substring(0, found.indexOf(' '));
                decl = "public static final " + kind + " " + name + " = " + found.substring(found.indexOf(' ') + 1) + ";";
            } else if (type.equals("styleable") && !name.contains("_")) {
                decl = "public static final int[] " + name + " = {};";
            } else {
                decl = "public static final int " + name + " = 0;";
            }
            byType.computeIfAbsent(type, k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("/* Written by RGen from the app's R.txt. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n");
            for (String d : e.getValue()) {
                sb.append("    ").append(d).append('\n');
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path dir = out.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), sb.toString(), StandardCharsets.UTF_8);
    }
}
