#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of the AARs in target/aars on the
class path (target/classes), links the app's res/ with the libraries' res/ into one resources apk
with Debian's aapt, generates R for the library packages and tells Robolectric where all of it is.

Usage: aar.py <project dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, framework = os.path.abspath(sys.argv[1]), sys.argv[2]
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
work = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
# The checked-in R classes are the ones compiled for these packages.
OWN_R = {"com.selroza.player", "androidx.recyclerview"}
ANDROID_NS = "http://schemas.android.com/apk/res/android"


def run(*cmd):
    res = subprocess.run(cmd, capture_output=True, text=True)
    if res.returncode != 0:
        sys.exit("%s failed:\n%s%s" % (cmd[0], res.stdout, res.stderr[-6000:]))


def extract_jar(jar):
    """Classes, and the *.kotlin_module files that Kotlin's extension functions need."""
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") or name.endswith(".kotlin_module"):
                z.extract(name, classes)


def is_dropped_folder(folder):
    quals = folder.split("-")[1:]
    for q in quals:
        # Translations are not needed; API 30+ folders hold what aapt's API-29 framework lacks.
        if re.fullmatch(r"[a-z]{2,3}|r[A-Z]{2}|b\+.*", q) and q not in ("car", "tv"):
            return True
        if re.fullmatch(r"v(\d+)", q) and int(q[1:]) > 29:
            return True
    return False


def fix_values(text):
    # Macros are replaced by their values, percentage dimens become fractions, ids declared in
    # values become items and each declare-styleable keeps one <attr> of a name, without format
    # on android: attrs.
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, out = set(), []
        for part in re.split(r"(<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>)", m.group(2), flags=re.S):
            a = re.match(r"<attr\b[^>]*?\bname=\"([^\"]+)\"", part)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith("android:"):
                    part = re.sub(r"\s+format=\"[^\"]*\"", "", part)
            out.append(part)
        return m.group(1) + "".join(out) + m.group(3)

    return re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)


def copy_res(src, dst):
    files = {}
    for folder in sorted(os.listdir(src)):
        if is_dropped_folder(folder):
            continue
        for f in sorted(os.listdir(os.path.join(src, folder))):
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            if f.endswith(".xml"):
                files[os.path.join(folder, f)] = open(os.path.join(src, folder, f), encoding="utf-8").read()
            else:
                shutil.copy(os.path.join(src, folder, f), os.path.join(dst, folder, f))
    macros = {}
    for text in files.values():
        macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text))

    def resolve(name):
        value = macros[name]
        while value.startswith("@macro/"):
            value = macros[value[len("@macro/"):]]
        return value

    for rel, text in files.items():
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: resolve(m.group(1)), text)
        if rel.startswith("values"):
            text = fix_values(text)
        elif rel.startswith("layout"):
            text = re.sub(r"\"@id/", "\"@+id/", text)
        open(os.path.join(dst, rel), "w", encoding="utf-8").write(text)


def lstar_apk():
    """A one-attribute package "android" holding lStar (API 31), which androidx.core reads."""
    d = os.path.join(work, "lstar")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="%s" package="android"/>\n' % ANDROID_NS)
    open(os.path.join(d, "res", "values", "attrs.xml"), "w").write(
        '<resources>\n<attr name="lStar" format="float"/>\n'
        '<public type="attr" name="lStar" id="0x0101064d"/>\n</resources>\n')
    apk = os.path.join(d, "lstar.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
        "-S", os.path.join(d, "res"), "-F", apk)
    return apk


def write_r(symbols, packages):
    """One class of constants, and an R per library package whose nested classes extend it."""
    types = {}
    for line in open(symbols, encoding="utf-8"):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        types.setdefault(rtype, []).append("        public static %s %s = %s;" % (
            kind, name, value if kind == "int" else "new int[] " + value))
    lines = ["package r;", "", "public class Constants {"]
    for rtype, fields in sorted(types.items()):
        lines += ["    public static class %s {" % rtype] + fields + ["    }"]
    os.makedirs(os.path.join(gen, "r"), exist_ok=True)
    open(os.path.join(gen, "r", "Constants.java"), "w").write("\n".join(lines + ["}", ""]))
    for pkg in sorted(packages - OWN_R):
        nested = ["    public static final class %s extends r.Constants.%s {}" % (t, t) for t in sorted(types)]
        out = os.path.join(gen, *pkg.split("."))
        os.makedirs(out, exist_ok=True)
        open(os.path.join(out, "R.java"), "w").write(
            "package %s;\n\npublic final class R {\n%s\n}\n" % (pkg, "\n".join(nested)))


def main():
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    res_dirs, packages = [], set()
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(work, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                extract_jar(jar)
        manifest = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.add(re.search(r"package=\"([^\"]+)\"", manifest).group(1))
        if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
            copy_res(os.path.join(d, "res"), os.path.join(work, "res", name))
            res_dirs.append(os.path.join(work, "res", name))

    symbols = os.path.join(work, "symbols")
    os.makedirs(symbols, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-I", lstar_apk(),
           "-S", os.path.join(base, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    run(*cmd + ["-F", apk, "-J", symbols, "--output-text-symbols", symbols])
    write_r(os.path.join(symbols, "R.txt"), packages)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selroza.player\n"
        % (manifest, apk))


main()
