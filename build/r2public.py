#!/usr/bin/env python3
"""Writes public.xml from the hand-written R.java, so that aapt keeps R.java's ids.

usage: r2public.py path/to/R.java RES_DIR > RES_DIR/values/public.xml

Only resources that exist in RES_DIR are listed (aapt refuses the others); styleable, id and layout
are left to aapt. A style written Theme_Foo in R.java is matched to its real name Theme.Foo.
"""
import glob
import os
import re
import sys

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "bool": "bool", "integer": "integer", "plurals": "plurals"}


def existing(res_dir):
    found = {}
    for path in glob.glob(os.path.join(res_dir, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        if folder == "values":
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?\bname=\"([^\"]+)\"", text):
                rtype = VALUE_TAGS.get(tag)
                if tag == "item":
                    m = re.search(r"<item\s[^>]*?\btype=\"(\w+)\"[^>]*?\bname=\"%s\"" % re.escape(name), text) \
                        or re.search(r"<item\s[^>]*?\bname=\"%s\"[^>]*?\btype=\"(\w+)\"" % re.escape(name), text)
                    rtype = m.group(1) if m else None
                if rtype:
                    found.setdefault((rtype, re.sub(r"[.:]", "_", name)), name)
        else:
            name = os.path.basename(path).split(".")[0]
            found.setdefault((folder, name), name)
    return found


def main():
    r_java, res_dir = sys.argv[1], sys.argv[2]
    have = existing(res_dir)
    src = open(r_java, encoding="utf-8").read()
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for m in re.finditer(r"static\s+final\s+class\s+(\w+)\s*\{(.*?)\n\s*\}", src, re.S):
        rtype, body = m.group(1), m.group(2)
        if rtype in ("styleable", "id", "layout"):
            continue
        for f in re.finditer(r"static\s+final\s+int\s+(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;", body):
            name = have.get((rtype, f.group(1)))
            if name:
                out.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, int(f.group(2), 0)))
    out.append("</resources>")
    print("\n".join(out))


if __name__ == "__main__":
    main()
