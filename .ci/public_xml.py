#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ defines and an R class names to
the id the R classes give it, so that aapt builds the table the compiled code expects."""
import glob, os, re
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
out = os.path.join(res, 'values/public.xml')
ids = {}
for f in glob.glob(os.path.join(root, 'src/main/java/**/R.java'), recursive=True):
    typ = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            typ = m.group(1)
            continue
        m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and typ and typ != 'styleable':
            ids[(typ, m.group(1))] = int(m.group(2), 0)
defined = set()
items = set()  # ids a values file already defines as <item type="id">
for d in os.listdir(res):
    typ = d.split('-')[0]
    for f in glob.glob(os.path.join(res, d, '*')):
        if f == out:
            continue
        if typ != 'values':
            defined.add((typ, os.path.basename(f).split('.')[0]))
        text = open(f, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
        for tag, name in re.findall(r'<(\w[\w-]*)\s+[^>]*?\bname="([\w.]+)"', text):
            if tag == 'item':
                m = re.search(r'<item\s+[^>]*type="(\w+)"[^>]*name="%s"|<item\s+name="%s"[^>]*type="(\w+)"'
                              % (re.escape(name), re.escape(name)), text)
                tag = (m.group(1) or m.group(2)) if m else None
                if tag == 'id':
                    items.add(name)
            tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
            if tag in ('string', 'color', 'dimen', 'style', 'array', 'attr', 'id', 'integer', 'bool'):
                defined.add((tag, name))
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by .ci/public_xml.py; do not edit. -->', '<resources>']
pins = sorted((ids[(t, n.replace('.', '_'))], t, n) for t, n in defined if (t, n.replace('.', '_')) in ids)
lines += ['    <item type="id" name="%s"/>' % n for v, t, n in pins if t == 'id' and n not in items]
lines += ['    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, v) for v, t, n in pins]
open(out, 'w', encoding='utf-8').write('\n'.join(lines + ['</resources>', '']))
