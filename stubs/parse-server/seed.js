// Loads seed.json into the classes that are still empty, with the master key.
const seed = require('./seed.json');

const URL = 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'local-master-key',
  'Content-Type': 'application/json',
};

async function call(method, path, body) {
  const res = await fetch(URL + path, { method, headers, body: body && JSON.stringify(body) });
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

(async () => {
  for (const [className, rows] of Object.entries(seed)) {
    const { results } = await call('GET', `/classes/${className}?limit=1`);
    if (results.length > 0) continue;
    for (const row of rows) await call('POST', `/classes/${className}`, row);
    console.log(`seeded ${rows.length} ${className}`);
  }
})().catch((e) => { console.error(e.message); process.exit(1); });
