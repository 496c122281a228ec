package com.rsa.transguip;

import com.rsa.transguip.model.File;
import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Torrent;

import java.util.Iterator;
import java.util.List;

final class TransGUIActivity$RpcTask$1 implements Runnable {
	final /* synthetic */TransGUIActivity.RpcTask this$1;
	private final /* synthetic */Response val$result;

	TransGUIActivity$RpcTask$1(TransGUIActivity.RpcTask rpcTask, Response response) {
		this.this$1 = rpcTask;
		this.val$result = response;
	}

	@Override
	public final void run() {
		// A null result means the request failed before a reply; lastError is shown instead.
		if (this.val$result != null) {
			String rpcErrorDetail = this.val$result.result;
			// Both "success" and "No error" count as success.
			if (rpcErrorDetail.contentEquals("success")
					|| rpcErrorDetail.contentEquals("No error")) {
				Iterator tt;
				// The tag selects the request kind. Most branches chain the next RPC, usually 2
				// (list) then 1 (stats), and only the final step calls finishRpc.
				switch ((int) this.val$result.tag) {
				case 0:
					this.this$1.activity.setStatusBarText(
							R.id.sb0,
							String.valueOf(TransGUIActivity.context.getString(R.string.v))
									+ this.val$result.arguments.version);
					this.this$1.activity.setStatusBarText(
							R.id.sb1,
							String.valueOf(TransGUIActivity.context.getString(R.string.free))
									+ Response
											.FileSize2Str(this.val$result.arguments.download_dir_free_space));
					this.this$1.activity.setAltLimits(
							this.val$result.arguments.alt_speed_enabled);
					Torrent.rpc_version = this.val$result.arguments.rpc_version;
					Torrent.download_dir = this.val$result.arguments.download_dir;
					this.this$1.activity
							.applyRpcVersion(this.val$result.arguments.rpc_version);
					// From RPC version 15 on, free space is queried with RPC 10 before the list.
					// Older servers go straight to the list.
					if (this.val$result.arguments.rpc_version >= 15) {
						this.this$1.activity.runRpc(10);
						break;
					}
					this.this$1.activity.runRpc(2);
					break;
				case 1:
					this.this$1.activity.setStatusBarText(
							R.id.sb2,
							String.valueOf(TransGUIActivity.context.getString(R.string.d))
									+ Response
											.Speed2Str(this.val$result.arguments.downloadSpeed));
					this.this$1.activity.setStatusBarText(
							R.id.sb3,
							String.valueOf(TransGUIActivity.context.getString(R.string.u))
									+ Response
											.Speed2Str(this.val$result.arguments.uploadSpeed));
					this.this$1.activity.finishRpc();
					break;
				case 2:
					this.this$1.activity.lastResponse = this.val$result;
					this.this$1.activity.applyResponse(this.val$result);
					this.this$1.activity.refreshTorrents();
					this.this$1.activity.runRpc(1);
					break;
				case 4:
					this.this$1.activity.finishRpc();
					// A duplicate still checks torrent_added, so both cases are handled.
					if (this.val$result.arguments.torrent_duplicate != null) {
						this.this$1.activity.helper.showErrorToast(TransGUIActivity.context
								.getString(R.string.duplicate_torrent));
					}
					if (this.val$result.arguments.torrent_added != null) {
						// With skipConfirm set, the new id is saved and its file list fetched (11)
						// for the selection dialog.
						if (this.this$1.activity.skipConfirm) {
							TransGUIActivity.addedId = (int) this.val$result.arguments.torrent_added.id;
							this.this$1.activity.runRpc(11);
							break;
						}
						this.this$1.activity.helper.showDoneToast();
						this.this$1.activity.runRpc(2);
						break;
					}
					break;
				case 6:
					this.this$1.activity.setAltLimits(true);
					this.this$1.activity.finishRpc();
					this.this$1.activity.helper.showDoneToast();
					break;
				case 7:
					this.this$1.activity.setAltLimits(false);
					this.this$1.activity.finishRpc();
					this.this$1.activity.helper.showDoneToast();
					break;
				case 8:
					this.this$1.activity.finishRpc();
					this.this$1.activity
							.applyInitialSettings(this.val$result);
					break;
				case 9:
					this.this$1.activity.finishRpc();
					this.this$1.activity.helper.showToast(this.val$result.arguments.port_is_open ? TransGUIActivity.context
							.getString(R.string.incoming_port_tested_successfully)
							: TransGUIActivity.context
									.getString(R.string.incoming_port_is_closed));
					break;
				case 10:
					this.this$1.activity.setStatusBarText(
							R.id.sb1,
							String.valueOf(TransGUIActivity.context.getString(R.string.free))
									+ Response
											.FileSize2Str(this.val$result.arguments.size_bytes));
					this.this$1.activity.runRpc(2);
					break;
				case 11:
					int i = 0;
					this.this$1.activity.finishRpc();
					tt = this.val$result.arguments.torrents.iterator();
					// Only the first torrent in the reply fills the file arrays; an empty list
					// shows no dialog.
					if (tt.hasNext()) {
						Torrent t = (Torrent) tt.next();
						List<File> files = t.files;
						this.this$1.activity.fileNames = new String[t.files
								.size()];
						this.this$1.activity.fileLengths = new long[t.files
								.size()];
						boolean z = ActivityHelper.defaultPrefs
								.getBoolean("hide_files_path_in_add_dialog",
										false);
						Iterator tt2 = files.iterator();
						while (tt2.hasNext()) {
							File f = (File) tt2.next();
							if (z) {
								// With the preference on, only the part after the last '/' is
								// shown; a name without '/' is kept whole.
								this.this$1.activity.fileNames[i] = f.name
										.substring(f.name.lastIndexOf('/') + 1);
							} else {
								this.this$1.activity.fileNames[i] = f.name;
							}
							this.this$1.activity.fileLengths[i] = f.length;
							i++;
						}
						this.this$1.activity.showFileSelectDialog();
						break;
					}
					break;
				case 12:
					if (!this.this$1.activity.askAgain) {
						this.this$1.activity.runRpc(2);
						this.this$1.activity.helper.showDoneToast();
						break;
					}
					this.this$1.activity.runRpc(13);
					break;
				case 3:
				case 13:
				case 15:
					this.this$1.activity.helper.showDoneToast();
					this.this$1.activity.runRpc(2);
					break;
				case 14:
					this.this$1.activity.runRpc(2);
					break;
				default:
					break;
				}
				return;
			} else if (rpcErrorDetail.startsWith("invalid or corrupt")) {
				this.this$1.activity.helper.showDialog(
						TransGUIActivity.context
								.getString(R.string.suggest_browser_head),
						TransGUIActivity.context
								.getString(R.string.suggest_browser), false);
			} else if (this.val$result.tag == 10) {
				this.this$1.activity.runRpc(2);
				return;
			} else {
				this.this$1.activity.helper.showErrorToast(rpcErrorDetail);
			}
			// Every error path ends the busy state here.
			this.this$1.activity.finishRpc();
			return;
		}
		this.this$1.activity.helper
				.showErrorToast(ActivityHelper.settings.lastError);
		this.this$1.activity.finishRpc();
	}
}
