// The app's backend here: the real parse-server on PostgreSQL + PostGIS, on loopback only.
// appId and clientKey are the values the app sends; the master key is this machine's own.
const { ParseServer } = require('parse-server');

const PORT = Number(process.env.PORT || 1337);
const HOST = '127.0.0.1';
const MOUNT = '/parse';

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'local-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  serverURL: `http://${HOST}:${PORT}${MOUNT}`,
  mountPath: MOUNT,
  port: PORT,
  host: HOST,
  // the app itself creates NuevaIglesia, ErrorReport and ActivityLog
  allowClientClassCreation: true,
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
})
  .then(() => console.log(`parse-server ready on http://${HOST}:${PORT}${MOUNT}`))
  .catch((e) => { console.error('startup failed', e); process.exit(1); });
