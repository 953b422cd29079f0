#!/usr/bin/env python3
"""Developer check, safe to run beside other checks: compiles the tree into its own folder
(/tmp/fm-NAME), leaving out every file that does not compile (and, round by round, what needs it),
and runs chosen Robolectric tests.

  python3 build/devcheck.py NAME [--show TEXT] [--pom] [--test Class[,Class]|all]

--show TEXT  prints the errors of the files whose path holds TEXT (at the round each first failed)
--pom        writes the list of left-out files into pom.xml's compiler excludes
Run `mvn -q -B generate-sources` once first (it fetches and unpacks the libraries).
"""
import glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PKG = "app.lock.transfer.explorer.folder.manager.file.filemanager"
ERR = re.compile(r"^(/[^:]+\.java):(\d+): error: (.*)$")


def sh(cmd, **kw):
    return subprocess.run(cmd, cwd=ROOT, text=True, capture_output=True, **kw)


def libs():
    cache = "/tmp/fm-libs"
    if not os.path.exists(cache + "/cp.txt"):
        os.makedirs(cache, exist_ok=True)
        src = os.path.join(ROOT, "target/aar-x")
        if not os.path.isdir(src):
            sys.exit("run `mvn -q -B generate-sources` first")
        shutil.copytree(src, cache + "/aar-x", dirs_exist_ok=True)
        r = sh(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + cache + "/cp0.txt",
                "-Dmdep.includeScope=test"])
        if r.returncode:
            sys.exit(r.stdout + r.stderr)
        jars = [j for j in open(cache + "/cp0.txt").read().strip().split(":") if j.endswith(".jar")]
        for d in sorted(glob.glob(cache + "/aar-x/*")):
            jars += glob.glob(d + "/classes.jar") + glob.glob(d + "/libs/*.jar")
        open(cache + "/cp.txt", "w").write(":".join(jars))
    return cache, open(cache + "/cp.txt").read()


def aapt(cache, out):
    res = ["-S", "src/main/res"]
    extra = ["com.quick.easyswipe"]
    for d in sorted(glob.glob(cache + "/aar-x/*")):
        if os.path.isdir(d + "/res") and os.listdir(d + "/res"):
            res += ["-S", d + "/res"]
        m = re.search(r'package="([^"]+)"', open(d + "/AndroidManifest.xml").read())
        if m:
            extra.append(m.group(1))
    shutil.rmtree(out + "/r", ignore_errors=True)
    os.makedirs(out + "/r")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml"] + res
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", "src/main/assets"]
    cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", out + "/r",
            "-F", out + "/resources.ap_", "--extra-packages", ":".join(extra)]
    r = sh(cmd)
    if r.returncode:
        sys.exit("aapt failed:\n" + r.stdout + r.stderr)
    os.makedirs(out + "/test-res/com/android/tools", exist_ok=True)
    open(out + "/test-res/com/android/tools/test_config.properties", "w").write(
        "android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\n"
        "android_custom_package=%s\n" % (out, ROOT, PKG))


def fixpoint(files, cp, dest, label):
    """Compiles files, dropping the ones with errors until the rest compiles. Returns (left out, errors)."""
    out, errors = set(), {}
    while True:
        shutil.rmtree(dest, ignore_errors=True)
        os.makedirs(dest)
        todo = [f for f in files if f not in out]
        open(dest + ".args", "w").write("\n".join(todo))
        r = sh(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8", "-Xmaxerrs", "100000",
                "-proc:none", "-cp", cp, "-d", dest, "@" + dest + ".args"])
        bad = {}
        lines = (r.stdout + r.stderr).splitlines()
        for i, l in enumerate(lines):
            m = ERR.match(l)
            if m:
                bad.setdefault(m.group(1), []).append("%s:%s: %s %s" % (
                    os.path.relpath(m.group(1), ROOT), m.group(2), m.group(3),
                    lines[i + 3].strip() if "cannot find symbol" in m.group(3) and i + 3 < len(lines) else ""))
        if r.returncode == 0:
            return out, errors
        if not bad:
            sys.exit(label + " javac failed:\n" + r.stdout + r.stderr)
        for f, e in bad.items():
            out.add(f)
            errors[f] = e


def main():
    a = sys.argv[1:]
    if not a:
        sys.exit(__doc__)
    name, show, pom, tests = a[0], None, False, None
    i = 1
    while i < len(a):
        if a[i] == "--show":
            show = a[i + 1]; i += 1
        elif a[i] == "--pom":
            pom = True
        elif a[i] == "--test":
            tests = a[i + 1]; i += 1
        i += 1
    cache, cp = libs()
    out = "/tmp/fm-" + name
    os.makedirs(out, exist_ok=True)
    aapt(cache, out)
    srcs = sorted(glob.glob(ROOT + "/src/main/java/**/*.java", recursive=True)
                  + glob.glob(ROOT + "/stubs/**/*.java", recursive=True))
    gen = sorted(glob.glob(out + "/r/**/*.java", recursive=True))
    left, errs = fixpoint(srcs + gen, cp, out + "/classes", "main")
    first = [f for f in srcs if f.startswith(ROOT + "/src/main/java/")]
    print("main: %d of %d files compile; %d left out" % (len(srcs) - len(left), len(srcs), len(left)))
    if show is not None:
        for f in sorted(left):
            if show in f:
                print("\n".join(errs[f][:40]))
    if pom:
        ex = sorted(os.path.relpath(f, ROOT + ("/src/main/java" if f in first else "/stubs")) for f in left)
        p = open(ROOT + "/pom.xml").read()
        body = "".join("            <exclude>%s</exclude>\n" % e for e in ex)
        p = re.sub(r"(<!-- left out: start -->\n).*?(\s*<!-- left out: end -->)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2), p, flags=re.S)
        open(ROOT + "/pom.xml", "w").write(p)
        print("pom.xml: %d excludes" % len(ex))
        why = []
        for f in sorted(left, key=lambda f: os.path.relpath(f, ROOT)):
            e = errs[f][0].split(": ", 1)[1]
            why.append("- `%s`: %s" % (os.path.relpath(f, ROOT), re.sub(r"\s+", " ", e).strip()))
        r = open(ROOT + "/README.md").read()
        r = r[:r.index("<!-- left out -->")] + "<!-- left out -->\n" + ("\n".join(why) or "(none)") + "\n"
        open(ROOT + "/README.md", "w").write(r)
    if tests:
        tsrc = sorted(glob.glob(ROOT + "/src/test/java/**/*.java", recursive=True))
        tcp = out + "/classes:" + cp
        tleft, terrs = fixpoint(tsrc, tcp, out + "/test-classes", "test") if tsrc else (set(), {})
        for f in sorted(tleft):
            print("TEST LEFT OUT: " + "\n".join(terrs[f][:10]))
        if tests == "all":
            names = [os.path.relpath(f, ROOT + "/src/test/java")[:-5].replace("/", ".") for f in tsrc
                     if f not in tleft and f.endswith("Test.java")]
        else:
            names = tests.split(",")
        jcp = ":".join([out + "/test-classes", out + "/classes", out + "/test-res", ROOT + "/src/test/resources", cp])
        r = subprocess.run(["java", "-Drobolectric.usePreinstrumentedJars=false", "-cp", jcp,
                            "org.junit.runner.JUnitCore"] + names, cwd=ROOT)
        sys.exit(r.returncode)


if __name__ == "__main__":
    main()
