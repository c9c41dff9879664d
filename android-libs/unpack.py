"""Unzips each AAR into its own folder, its jars into the module's classes, and lists the AARs' packages for aapt."""
import os, re, sys, zipfile

aars, out, classes = sys.argv[1:4]
packages = []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    dest = os.path.join(out, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        z.extractall(dest)
    for root, _, files in os.walk(dest):
        for f in files:
            if f.endswith(".jar"):
                with zipfile.ZipFile(os.path.join(root, f)) as j:
                    j.extractall(classes)
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.isdir(os.path.join(dest, "res")) and package not in packages:
        packages.append(package)
with open(os.path.join(out, "packages.txt"), "w") as f:
    f.write(":".join(packages))
