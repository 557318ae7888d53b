#!/usr/bin/env python3
"""Run by Maven in generate-sources: unpacks the AARs that target/aars.txt lists (classes into
target/classes, test-scope ones into target/test-classes), makes R.java for the app and each
library with Debian's aapt, compiles them, and writes the resources APK that Robolectric loads."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack(path, scope):
    name = os.path.basename(path)[:-4]
    out = os.path.join(aars, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
    classes = os.path.join(target, "test-classes" if scope == "test" else "classes")
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", text)
    return text


def fix_resources(res):
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                      open(f, encoding="utf-8").read()):
            macros[name] = value
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        fixed = fix_values(text) if "/values" in f else text
        for name, value in macros.items():
            fixed = fixed.replace("@macro/" + name, value)
        if "/layout" in f:
            declared = set()
            def declare(m):
                # The first mention of an id declares it, whether written @id or @+id.
                first = m.group(1) not in declared
                declared.add(m.group(1))
                return '"@+id/' + m.group(1) + '"' if first else m.group(0)
            fixed = re.sub(r'"@\+?id/([A-Za-z0-9_]+)"', declare, fixed)
        if fixed != text:
            open(f, "w", encoding="utf-8").write(fixed)


def main():
    os.makedirs(aars, exist_ok=True)
    res_dirs, packages = [], []
    for line in open(os.path.join(target, "aars.txt"), encoding="utf-8"):
        m = re.search(r":(\w+):(/\S+\.aar)", line)
        if not m:
            continue
        scope, path = m.group(1), m.group(2)
        out = unpack(path, scope)
        if scope == "test":
            continue
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_resources(res)
            res_dirs.append(res)
        if os.path.isfile(os.path.join(out, "R.txt")):
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

    gen = os.path.join(target, "generated-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.apk")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "29",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", framework,
           "-J", gen, "-F", apk, "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

    sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", os.path.join(target, "classes")]
                   + sources, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=" + apk + "\n")


if __name__ == "__main__":
    sys.exit(main())
