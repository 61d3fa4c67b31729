/*
 * Prints text on a paired Bluetooth printer through an RFCOMM serial-port socket. printer_Name
 * must be set before imprime, which chains findBT (permission, adapter, and bonded-device lookup
 * by address and then by name), openBT (socket and output stream), sendData (text plus newline)
 * and closeBluetooth. These steps share the found device, socket and stream through fields, and
 * each stores its status or exception text in mens_retorno, read back through mensagem. Steps
 * report 0 on success, 1 when permission is refused, the adapter is absent or off, or no device
 * matches, 2 on an exception, and 3 on a send failure other than a null stream.
 */
package br.com.alnerel.dataserver;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class PrintBluetooth {
    /**
     * Created by openBT and used by sendData and closeBluetooth; stays null until openBT first
     * succeeds.
     */
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private String printerName;
    private String mens_retorno = null;
    private final Context context;
    private static final int BLUETOOTH_PERMISSION_CODE = 102;
    private boolean permissao_concedida = false;

    public PrintBluetooth(Context _context) {
        this.context = _context;
    }

    public void printer_Name(String printer_name) {
        printerName = printer_name;
    }

    public String mensagem() {
        return mens_retorno;
    }

    /**
     * Returns true only when sendData reports 0. Nothing is sent when openBluetooth fails, and its
     * message stays. The connection is closed after each job.
     */
    public boolean imprime(String texto) {
        boolean impresso = false;
        try {
            if (openBluetooth() == 0) {
                int nresposta = sendData(texto);
                if (nresposta == 0) {
                    impresso = true;
                }
            }
        } catch (IOException ioException) {
        } finally {
            // Runs on every path, including failed opens, because closeBluetooth swallows the
            // exception from null fields.
            closeBluetooth();
        }
        return impresso;
    }

    private int openBluetooth() throws IOException {
        int ret = -1;
        try {
            // openBT runs only after a device was found; other findBT codes (1 or 2) are returned
            // unchanged, and an unexpected exception becomes 2.
            ret = findBT();
            if (ret == 0)
                ret = openBT();
        } catch (Exception e) {
            ret = 2;
        }
        return ret;
    }

    private void closeBluetooth() {
        try {
            // Exceptions, including those from null fields after a failed open, are swallowed so
            // closing does not throw into imprime.
            mmOutputStream.close();
            mmSocket.close();
        } catch (Exception e) {
        }
    }

    private int sendData(String texto) {
        int ret = 0;
        try {
            // The newline is appended before encoding, and getBytes uses the platform default
            // charset.
            texto += "\n";
            mmOutputStream.write(texto.getBytes());
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                // Do nothing
            }
            mmOutputStream.flush();
            mens_retorno = "Data sent!";
        } catch (NullPointerException npe) {
            ret = 2;
            mens_retorno = npe.getMessage();
        } catch (Exception e) {
            ret = 3;
            mens_retorno = e.getMessage();
        }
        return ret;
    }

    private int findBT() throws IOException {
        int ret = 1;
        // Refreshes permissao_concedida on every lookup; without permission, code 1 is returned,
        // with any text from VerificaPermissao in mens_retorno.
        verificaPermissao();
        if (!permissao_concedida)
            return ret;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                mens_retorno = "No bluetooth adapter available.";
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    mens_retorno = "Bluetooth adapter is not active!";
                } else {
                    boolean achou = false;
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        // Address lookup runs only for names shaped like a hardware address,
                        // holding a colon and over 11 characters, such as a 17-character
                        // colon-separated one; a null printerName throws here and yields code 2.
                        if (printerName.contains(":") && printerName.length() > 11) {
                            for (BluetoothDevice device : pairedDevices) {
                                try {
                                    if (printerName.equalsIgnoreCase(device.getAddress())) {
                                        mmDevice = device;
                                        achou = true;
                                        break;
                                    }
                                } catch (NullPointerException npe) {
                                    // Do nothing
                                }
                            }
                        }
                        // Falls back to matching the device name, also when an address-shaped name
                        // matched no address; both comparisons ignore case.
                        if (!achou) {
                            for (BluetoothDevice device : pairedDevices) {
                                try {
                                    if (printerName.equalsIgnoreCase(device.getName())) {
                                        mmDevice = device;
                                        achou = true;
                                        break;
                                    }
                                } catch (NullPointerException npe) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                    if (achou) {
                        ret = 0;
                        mens_retorno = "Bluetooth device found.";
                    } else {
                        mens_retorno = "Bluetooth device not found.";
                    }
                }
            }
        } catch (NullPointerException npe) {
            ret = 2;
            mens_retorno = npe.getMessage();
        } catch (Exception e) {
            ret = 2;
            mens_retorno = e.getMessage();
        }
        return ret;
    }

    private int openBT() throws IOException {
        // findBT already returned 1 without permission, so openBluetooth never reaches this
        // branch.
        if (!permissao_concedida)
            return 0;
        int ret = 0;
        try {
            // SPP service UUID; connect blocks until the socket links to that service on the
            // printer or fails.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mens_retorno = "Bluetooth Aberto.";
        } catch (NullPointerException npe) {
            ret = 2;
            mens_retorno = npe.getMessage();
        } catch (Exception e) {
            ret = 2;
            mens_retorno = e.getMessage();
        }
        return ret;
    }

    private void verificaPermissao() {
        // Before Android 12 (API 31), BLUETOOTH_CONNECT is not a runtime permission, so access is
        // treated as granted. A granted permission needs no VerificaPermissao, an Activity that
        // can't be made on the server's thread, which has no Looper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            permissao_concedida = true;
            return;
        }
        // Only on API 31 and later without the permission: VerificaPermissao is asked to request
        // it, then its verdict and, on refusal, its message are read back.
        VerificaPermissao verPermissao = new VerificaPermissao(context);
        verPermissao.checkPermissao(Manifest.permission.BLUETOOTH_CONNECT, BLUETOOTH_PERMISSION_CODE);
        permissao_concedida = verPermissao.permissaConcedida();
        if (!permissao_concedida) {
            mens_retorno = verPermissao.mensagem();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the connection if the object is collected while it is still open.
        closeBluetooth();
        super.finalize();
    }
}
