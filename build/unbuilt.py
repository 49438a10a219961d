#!/usr/bin/env python3
"""Finds which first-commit sources compile now and writes the rest into the
pom's compiler excludes and the README's "Not yet built" list, with the missing
names each file waits for. Run after `mvn generate-sources` (it needs
target/cp.txt from `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt`)."""
import os, re, subprocess, collections

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
roots = ['src/main/java', 'stubs', 'target/generated-sources/r']
piece = re.compile(r'\.\d+\.java$')
files = sorted(os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs
               if f.endswith('.java') and not piece.search(f))
cp = open('target/cp.txt').read().strip() + ':target/classes'
err = re.compile(r'^(\S+\.java):\d+: error: (.*)$')

def compile_(srcs):
    with open('/tmp/unbuilt.txt', 'w') as f:
        f.write('\n'.join(srcs))
    out = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none',
                          '-d', '/tmp/unbuilt_out', '-cp', cp, '@/tmp/unbuilt.txt'],
                         capture_output=True, text=True).stderr
    return out

def errors(log):
    found = collections.defaultdict(set)
    lines = log.splitlines()
    for i, l in enumerate(lines):
        m = err.match(l)
        if not m:
            continue
        what = m.group(2)
        name = None
        p = re.match(r'package (\S+) does not exist', what)
        if p:
            name = p.group(1)
        elif what.startswith('cannot find symbol'):
            for k in lines[i + 1:i + 5]:
                s = re.match(r'\s+symbol:\s+(class|variable|method) (\w+)', k)
                loc = re.match(r'\s+location: (?:class|variable \w+ of type|interface) (\S+)', k)
                if s and s.group(1) == 'class':
                    name = s.group(2)
                elif s:
                    name = s.group(2) + ('()' if s.group(1) == 'method' else '')
                if loc and name and s is None:
                    pass
                if loc and name and not name[0].isupper():
                    name = loc.group(1).split('.')[-1] + '.' + name
                    break
        found[m.group(1)].add(name or what.split(':')[0])
    return found

first = errors(compile_(files))
cur = list(files)
while True:
    bad = set(errors(compile_(cur)))
    if not bad:
        break
    cur = [f for f in cur if f not in bad]
left = [f for f in files if f not in cur and f.startswith('src/main/java/')]
pieces = sorted(os.path.join(d, f) for d, _, fs in os.walk('src/main/java') for f in fs if piece.search(f))

pom = open('pom.xml').read()
inc = ''.join('            <exclude>%s</exclude>\n' % f[len('src/main/java/'):] for f in left + pieces)
pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + inc.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)

rows = []
for f in left:
    names = sorted(n for n in first.get(f, ()) if n)
    short = ', '.join(names[:12]) + (', ...' if len(names) > 12 else '')
    rows.append('- `%s`: %s' % (f[len('src/main/java/'):], short or 'files above'))
for f in pieces:
    rows.append('- `%s`: a piece of its class, out until merged' % f[len('src/main/java/'):])
readme = open('README.md').read()
readme = re.sub(r'(<!-- unbuilt -->\n).*?(<!-- /unbuilt -->)',
                lambda m: m.group(1) + '\n'.join(rows) + '\n' + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print('%d built, %d left out, %d pieces' % (len([f for f in cur if f.startswith('src/main/java/')]), len(left), len(pieces)))
