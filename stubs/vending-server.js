// Stand-in for the company's Vending web service, which cannot be had here. It is not the real
// service: a small working replacement that answers the requests TechRepo's controllers make, from
// its own data (vending-data.json beside it, kept in memory while it runs).
//
//   node stubs/vending-server.js PORT [DATA_FILE]
//
// Listens on 127.0.0.1:PORT. Every request is a POST to <any path>/<script>?techID=N; the script
// names and the keys of the records are those the app reads and sends.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2]);
const data = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'vending-data.json'), 'utf8'));

const nextId = (rows) => rows.reduce((max, r) => Math.max(max, r._id), 0) + 1;
const machinesOf = (tech) => data.aparate.filter((a) => a.id_tehnician === tech);
const maintenancesOf = (tech) => {
  const sns = machinesOf(tech).map((a) => a.sn);
  return data.mentenante.filter((m) => sns.includes(m.sn_aparat));
};

const answers = {
  'getLocatiiTehnician.php': (tech) => {
    const ids = machinesOf(tech).map((a) => a.id_locatie);
    return data.locatii.filter((l) => ids.includes(l._id));
  },
  'getAparateTehnician.php': (tech) =>
    machinesOf(tech).map(({ id_tehnician, ...aparat }) => aparat),
  // the newest counter a filler reported for each machine, else the machine's own
  'getContoareAparateTehnician.php': (tech) => machinesOf(tech).map((a) => {
    const citiri = data.contoare.filter((c) => c.cod === a.cod).sort((x, y) => x.data.localeCompare(y.data));
    return { cod: a.cod, contor_filler: citiri.length ? citiri[citiri.length - 1].contor_filler : a.contor_filler };
  }),
  'getOperatiuniTehnician.php': () => data.operatiuni,
  'getMentenanteTehnician.php': maintenancesOf,
  'getDetaliiTehnician.php': (tech) => {
    const ids = maintenancesOf(tech).map((m) => m._id);
    return data.detalii.filter((d) => ids.includes(d.id_mentenanta));
  },
  // one maintenance a machine: a posted one replaces the machine's, details included
  'setMentenante.php': (tech, posted) => posted.flatMap((m) => {
    const aparat = machinesOf(tech).find((a) => a.cod === Number(m.cod_aparat));
    if (!aparat) return [];
    const old = data.mentenante.find((x) => x.sn_aparat === aparat.sn);
    const row = {
      _id: old ? old._id : nextId(data.mentenante), sn_aparat: aparat.sn,
      data_mentenanta: m.data_mentenanta, ora_mentenanta: m.ora_mentenanta, contor_general: m.contor_general,
      interventie: m.interventie, observatii: m.observatii, data_urmatoarei_mentenante: m.data_urmatoarei_mentenante,
    };
    data.mentenante = data.mentenante.filter((x) => x !== old).concat(row);
    data.detalii = data.detalii.filter((d) => d.id_mentenanta !== row._id);
    for (const d of m.detalii || []) {
      data.detalii.push({ _id: nextId(data.detalii), id_mentenanta: row._id, cod_operatiune: d.cod_operatiune, descriere: d.descriere });
    }
    return [row];
  }),
  // an intervention sent again (same technician, same id in the app) replaces the stored one
  'setInterventii.php': (tech, posted) => {
    for (const i of posted) {
      const old = data.interventii.find((x) => x.id_tehnician === tech && x.id_aplicatie === i.id);
      const row = {
        _id: old ? old._id : nextId(data.interventii), id_tehnician: tech, id_aplicatie: i.id,
        sn_aparat: i.sn_aparat, data_interventie: i.data_interventie, ora_interventie: i.ora_interventie,
        contor_general: i.contor_general, latitudine: i.latititudine, longitudine: i.longitudine, observatii: i.observatii,
      };
      data.interventii = data.interventii.filter((x) => x !== old).concat(row);
      data.detalii_interventii = data.detalii_interventii.filter((d) => d.id_interventie !== row._id);
      for (const d of i.detalii || []) {
        data.detalii_interventii.push({ _id: nextId(data.detalii_interventii), id_interventie: row._id, cod_operatiune: d.cod_operatiune, descriere: d.descriere });
      }
    }
    return data.interventii.filter((x) => x.id_tehnician === tech).map((x) => ({
      ...x, detalii: data.detalii_interventii.filter((d) => d.id_interventie === x._id),
    }));
  },
};

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const answer = answers[path.posix.basename(url.pathname)];
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    if (req.method !== 'POST' || !answer) {
      res.writeHead(404).end();
      return;
    }
    let result;
    try {
      result = answer(Number(url.searchParams.get('techID')), body ? JSON.parse(body) : []);
    } catch (e) {
      res.writeHead(400).end(String(e.message));
      return;
    }
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' }).end(JSON.stringify(result));
  });
}).listen(port, '127.0.0.1', () => console.log(`vending stand-in on 127.0.0.1:${port}`));
